/*
 * When notified that the selection was cleared, turns off the panel's delete, connect and rename
 * buttons; the save button is left unchanged.
 */
package com.elrorio.ftpapplet.tree;

/**
 * Disables three of the panel's buttons.
 */
class NodeActionsDisabler implements SelectionClearListener {

    final FileTreePanel panel;

    NodeActionsDisabler(FileTreePanel panel) {
        this.panel = panel;
    }

    public void onSelectionCleared() {
        FileTreePanel.deleteButton(panel).setEnabled(false);
        FileTreePanel.connectButton(panel).setEnabled(false);
        FileTreePanel.renameButton(panel).setEnabled(false);
    }
}
