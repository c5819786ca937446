/*
 * One listener serves several site-editor sources. A source matching the secret-key button or the
 * public-key button opens that key's file chooser and writes the chosen absolute path into its
 * field. Any other source is treated as the switch, whose selection enables or disables eleven
 * key-related controls together.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * The PGP settings of the site editor: the switch enables the key fields,
 * the two buttons choose the secret and the public key file.
 */
class KeyCheckListener implements ActionListener {
    final SiteEditorPanel owner;

    private KeyCheckListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    /**
     * The field changes only when the user approves the chooser; cancelling or closing the dialog
     * keeps the previous path. The dialog is parented to the owner panel.
     */
    private void browse(JFileChooser chooser, JTextField field) {
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Sources are compared by identity against the panel's current buttons, and the returns
        // keep button clicks from reaching the checkbox cast below.
        if (source == SiteEditorPanel.getSecretKeyButton(owner)) {
            browse(SiteEditorPanel.getSecretKeyChooser(owner), SiteEditorPanel.getSecretKeyField(owner));
            return;
        }
        if (source == SiteEditorPanel.getPublicKeyButton(owner)) {
            browse(SiteEditorPanel.getPublicKeyChooser(owner), SiteEditorPanel.getPublicKeyField(owner));
            return;
        }
        // Any source other than the two buttons must be a JCheckBox, or this cast throws.
        boolean enabled = ((JCheckBox) source).isSelected();
        SiteEditorPanel.getSecretKeyLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getSecretKeyField(owner).setEnabled(enabled);
        SiteEditorPanel.getSecretKeyButton(owner).setEnabled(enabled);
        SiteEditorPanel.getPassphraseLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getPassphraseField(owner).setEnabled(enabled);
        SiteEditorPanel.getPublicKeyLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getPublicKeyField(owner).setEnabled(enabled);
        SiteEditorPanel.getPublicKeyButton(owner).setEnabled(enabled);
        SiteEditorPanel.getPlaceholderLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getPlaceholderField(owner).setEnabled(enabled);
        SiteEditorPanel.getDeleteEncryptedCheck(owner).setEnabled(enabled);
    }

    KeyCheckListener(SiteEditorPanel owner, SyntheticMarker marker) {
        this(owner);
    }
}
