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
        FileTreePanel.secondActionButton(panel).setEnabled(false);
        FileTreePanel.sixthActionButton(panel).setEnabled(false);
        FileTreePanel.fourthActionButton(panel).setEnabled(false);
    }
}
