package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's second action.
 */
class SecondActionListener implements ActionListener {
    final FileTreePanel panel;

    SecondActionListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.secondAction(panel);
    }
}
