/*
 * A ToolbarButton with no behaviour of its own; it passes the click and key listeners, the
 * controller and the label to its parent.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * The OK button of {@link OkCancelPanel}.
 */
public class OkButton extends ToolbarButton {

    public OkButton(ActionListener al, KeyListener kl, FtpController controller, String text) {
        super(al, kl, controller, text);
    }
}
