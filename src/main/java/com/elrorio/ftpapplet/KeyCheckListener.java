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

    private void browse(JFileChooser chooser, JTextField field) {
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == SiteEditorPanel.getCertPathButton(owner)) {
            browse(SiteEditorPanel.getKeyFileChooser(owner), SiteEditorPanel.getCertPathField(owner));
            return;
        }
        if (source == SiteEditorPanel.getCertKeyButton(owner)) {
            browse(SiteEditorPanel.getCertFileChooser(owner), SiteEditorPanel.getCertKeyField(owner));
            return;
        }
        boolean enabled = ((JCheckBox) source).isSelected();
        SiteEditorPanel.getCertPathLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getCertPathField(owner).setEnabled(enabled);
        SiteEditorPanel.getCertPathButton(owner).setEnabled(enabled);
        SiteEditorPanel.getCertPasswordLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getCertPasswordField(owner).setEnabled(enabled);
        SiteEditorPanel.getCertKeyLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getCertKeyField(owner).setEnabled(enabled);
        SiteEditorPanel.getCertKeyButton(owner).setEnabled(enabled);
        SiteEditorPanel.getKeyCheckLabel(owner).setEnabled(enabled);
        SiteEditorPanel.getPlaceholderField(owner).setEnabled(enabled);
        SiteEditorPanel.getCertOptionCheck(owner).setEnabled(enabled);
    }

    KeyCheckListener(SiteEditorPanel owner, SyntheticMarker marker) {
        this(owner);
    }
}
