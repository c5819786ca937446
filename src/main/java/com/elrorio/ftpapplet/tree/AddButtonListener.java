/*
 * Forwards each button click to FileTreePanel.addAction for the panel given at construction; the
 * event itself is ignored.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's add action.
 */
class AddButtonListener implements ActionListener {
    final FileTreePanel panel;

    AddButtonListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.addAction(panel);
    }
}
