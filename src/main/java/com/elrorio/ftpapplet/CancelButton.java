/*
 * ToolbarButton subtype that adds nothing of its own; it hands the listeners, controller and label
 * straight to ToolbarButton.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * The Cancel button of {@link OkCancelPanel}.
 */
public class CancelButton extends ToolbarButton {

    public CancelButton(ActionListener al, KeyListener kl, FtpController controller, String text) {
        super(al, kl, controller, text);
    }
}
