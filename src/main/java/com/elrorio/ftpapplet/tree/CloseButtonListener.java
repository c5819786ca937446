/*
 * Forwards each button click to FileTreePanel.closeAction for the panel given at construction; the
 * event itself is ignored.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's close action.
 */
class CloseButtonListener implements ActionListener {
    final FileTreePanel panel;

    CloseButtonListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.closeAction(panel);
    }
}
