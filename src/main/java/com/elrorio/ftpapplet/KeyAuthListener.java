/*
 * Mirrors a checkbox's selected state onto three site-editor controls: a key field, its button and
 * a key password field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Enables the private key fields of the site editor while its switch is on.
 */
class KeyAuthListener implements ActionListener {
    final SiteEditorPanel owner;

    private KeyAuthListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        // The cast assumes each event source registered here is a JCheckBox; any other source
        // throws ClassCastException.
        boolean enabled = ((JCheckBox) event.getSource()).isSelected();
        SiteEditorPanel.getKeyField(owner).setEnabled(enabled);
        SiteEditorPanel.getKeyButton(owner).setEnabled(enabled);
        SiteEditorPanel.getKeyPasswordField(owner).setEnabled(enabled);
    }

    KeyAuthListener(SiteEditorPanel owner, SyntheticMarker marker) {
        this(owner);
    }
}
