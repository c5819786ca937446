/*
 * Toolbar button built with both an action listener and a key listener; all four arguments go
 * straight to ToolbarButton's matching constructor.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public class KeyedButton extends ToolbarButton {
    public KeyedButton(final ActionListener al, final KeyListener kl,
                            final FtpController controller, final String name) {
        super(al, kl, controller, name);
    }
}
