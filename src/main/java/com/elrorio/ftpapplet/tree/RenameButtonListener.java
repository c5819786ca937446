/*
 * Forwards each button click to FileTreePanel.renameAction for the panel given at construction;
 * the event itself is ignored.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's rename action.
 */
class RenameButtonListener implements ActionListener {
    final FileTreePanel panel;

    RenameButtonListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.renameAction(panel);
    }
}
