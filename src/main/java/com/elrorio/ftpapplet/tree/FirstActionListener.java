package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's first action.
 */
class FirstActionListener implements ActionListener {
    final FileTreePanel panel;

    FirstActionListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.firstAction(panel);
    }
}
