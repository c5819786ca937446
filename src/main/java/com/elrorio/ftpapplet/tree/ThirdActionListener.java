package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's third action.
 */
class ThirdActionListener implements ActionListener {
    final FileTreePanel panel;

    ThirdActionListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.thirdAction(panel);
    }
}
