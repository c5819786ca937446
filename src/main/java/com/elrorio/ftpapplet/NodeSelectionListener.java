/*
 * When the selection is cleared, blanks the site editor's fields and disables both its general and
 * proxy fields. It then marks a selection as pending on the owning panel.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.tree.SelectionClearListener;

/**
 * Blanks and disables the site editor when no site is selected.
 */
class NodeSelectionListener implements SelectionClearListener {
    final SiteEditorPanel owner;

    NodeSelectionListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void onSelectionCleared() {
        SiteEditorPanel.clearFieldValuesStatic(owner);
        SiteEditorPanel.setFieldsEnabledStatic(owner, false);
        SiteEditorPanel.setProxyFieldsEnabledStatic(owner, false);
        SiteEditorPanel.setSelectionPending(owner, true);
    }
}
