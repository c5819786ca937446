/*
 * ToolbarButton subtype that adds nothing of its own; it hands the listeners, controller and label
 * straight to ToolbarButton.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * The OK button of {@link ButtonPanel}.
 */
public class ConfirmButton extends ToolbarButton {

    public ConfirmButton(ActionListener al, KeyListener kl, FtpController controller, String text) {
        super(al, kl, controller, text);
    }
}
