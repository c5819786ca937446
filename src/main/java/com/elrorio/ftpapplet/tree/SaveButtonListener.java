/*
 * Forwards each button click to FileTreePanel.saveAction for the panel given at construction; the
 * event itself is ignored.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's save action.
 */
class SaveButtonListener implements ActionListener {
    final FileTreePanel panel;

    SaveButtonListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.saveAction(panel);
    }
}
