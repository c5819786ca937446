package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's fourth action.
 */
class FourthActionListener implements ActionListener {
    final FileTreePanel panel;

    FourthActionListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.fourthAction(panel);
    }
}
