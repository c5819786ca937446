package com.elrorio.ftpapplet.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Enables or disables the panel's buttons according to the selected node.
 */
class TreeSelectionHandler implements TreeSelectionListener {

    final FileTreePanel panel;   

    TreeSelectionHandler(FileTreePanel panel) {
        this.panel = panel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        ConnectionSettings selectedNode = (ConnectionSettings) e.getPath().getLastPathComponent();
        boolean isRootNode = selectedNode.isRoot();

        if (!ConnectionSettings.testMode) {
            if (isRootNode) {
                FileTreePanel.secondActionButton(panel).setEnabled(false);
                FileTreePanel.sixthActionButton(panel).setEnabled(false);
                FileTreePanel.fourthActionButton(panel).setEnabled(false);
                FileTreePanel.thirdActionButton(panel).setEnabled(true);
                return;
            }
            isRootNode = selectedNode.isRestricted();
        }

        if (isRootNode) {
            FileTreePanel.secondActionButton(panel).setEnabled(false);
            FileTreePanel.thirdActionButton(panel).setEnabled(false);
            FileTreePanel.fourthActionButton(panel).setEnabled(false);
            FileTreePanel.sixthActionButton(panel).setEnabled(true);
            if (!ConnectionSettings.testMode) {
                return;
            }
        }
        FileTreePanel.secondActionButton(panel).setEnabled(true);
        FileTreePanel.sixthActionButton(panel).setEnabled(true);
        FileTreePanel.fourthActionButton(panel).setEnabled(true);
        FileTreePanel.thirdActionButton(panel).setEnabled(true);
    }
}
