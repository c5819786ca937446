/*
 * Forwards each button click to FileTreePanel.connectAction for the panel given at construction;
 * the event itself is not read.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Invokes FileTreePanel's connect action.
 */
class ConnectButtonListener implements ActionListener {
    final FileTreePanel panel;

    ConnectButtonListener(FileTreePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        FileTreePanel.connectAction(panel);
    }
}
