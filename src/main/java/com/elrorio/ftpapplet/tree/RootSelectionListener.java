package com.elrorio.ftpapplet.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Listens for changes to tree selection and calls the panel's
 * notifyRefresh when the root node is selected.
 */
class RootSelectionListener implements TreeSelectionListener {
    final TreePanel panel;

    RootSelectionListener(TreePanel panel) {
        this.panel = panel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        TreePath selection = e.getPath();
        ConnectionSettings selectedNode = (ConnectionSettings) selection.getLastPathComponent();

        if (selectedNode.isRoot()) {
            TreePanel.notifyRefresh(panel);
        }
    }
}
