package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * The OK and Cancel buttons of the rename dialog, whose field starts filled.
 */
public class DialogButtonPanel extends OkCancelPanel {

    public DialogButtonPanel(FtpController controller, ActionListener al, KeyListener kl, Dimension size) {
        // Passing true is the only difference from a plain OkCancelPanel.
        super(controller, al, kl, size, true);
    }
}
