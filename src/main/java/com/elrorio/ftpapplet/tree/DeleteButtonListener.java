/*
 * Forwards each button click to FileTreePanel.deleteAction for the panel given at construction;
 * the event itself is ignored.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's delete action.
 */
class DeleteButtonListener implements ActionListener {
    final FileTreePanel panel;

    DeleteButtonListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.deleteAction(panel);
    }
}
