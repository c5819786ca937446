/*
 * Sets the delete, connect, rename and save buttons from the newly selected node. The root allows
 * only save, a restricted node allows only connect, and any other node enables all four.
 */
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
                FileTreePanel.deleteButton(panel).setEnabled(false);
                FileTreePanel.connectButton(panel).setEnabled(false);
                FileTreePanel.renameButton(panel).setEnabled(false);
                FileTreePanel.saveButton(panel).setEnabled(true);
                return;
            }
            // isRootNode is reused to hold the restricted flag, so the next block handles
            // restricted nodes.
            isRootNode = selectedNode.isRestricted();
        }

        // With testMode set, isRootNode still holds isRoot. A root node then runs this block and
        // falls through to the enable-all steps below.
        if (isRootNode) {
            FileTreePanel.deleteButton(panel).setEnabled(false);
            FileTreePanel.saveButton(panel).setEnabled(false);
            FileTreePanel.renameButton(panel).setEnabled(false);
            FileTreePanel.connectButton(panel).setEnabled(true);
            if (!ConnectionSettings.testMode) {
                return;
            }
        }
        FileTreePanel.deleteButton(panel).setEnabled(true);
        FileTreePanel.connectButton(panel).setEnabled(true);
        FileTreePanel.renameButton(panel).setEnabled(true);
        FileTreePanel.saveButton(panel).setEnabled(true);
    }
}
