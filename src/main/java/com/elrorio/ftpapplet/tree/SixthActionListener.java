package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's sixth action.
 */
class SixthActionListener implements ActionListener {
    final FileTreePanel panel;

    SixthActionListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.sixthAction(panel);
    }
}
