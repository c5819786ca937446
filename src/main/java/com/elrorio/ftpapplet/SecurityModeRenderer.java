/*
 * Renders each security mode in a list with the default cell look, then replaces the text with the
 * owner's localized text for the value's string form.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a security mode in the site editor by its text in the user's
 * language.
 */
class SecurityModeRenderer extends DefaultListCellRenderer {
    final SiteEditorPanel owner;

    private SecurityModeRenderer(SiteEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value keeps whatever text the default renderer set, so an empty selection does
        // not throw.
        if (value != null) {
            setText(SiteEditorPanel.getConfig(owner).localize(value.toString()));
        }
        return this;
    }

    /**
     * The marker argument is ignored; this only forwards to the private constructor.
     */
    SecurityModeRenderer(SiteEditorPanel owner, SyntheticMarker marker) {
        this(owner);
    }
}
