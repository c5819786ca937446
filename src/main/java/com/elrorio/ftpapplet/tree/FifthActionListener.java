package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's fifth action.
 */
class FifthActionListener implements ActionListener {
    final FileTreePanel panel;

    FifthActionListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.fifthAction(panel);
    }
}
