/*
 * Keeps a site editor panel's password field in step with its save checkbox whenever the checkbox
 * fires.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

class PasswordCheckListener implements ActionListener {
    final SiteEditorPanel owner;

    PasswordCheckListener(final SiteEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // With controlFlag false, ticking save clears the typed password and disables the field,
        // and unticking re-enables it. With the flag true, the field's enabled state simply
        // follows the box, and nothing is cleared.
        final boolean controlFlag = FtpController.controlFlag;
        SiteEditorPanel siteEditorPanel = this.owner;
        if (!controlFlag) {
            if (SiteEditorPanel.getSaveCheck(siteEditorPanel).isSelected()) {
                SiteEditorPanel.getPasswordField(this.owner).setText("");
            }
            siteEditorPanel = this.owner;
        }
        final JPasswordField passwordField = SiteEditorPanel.getPasswordField(siteEditorPanel);
        boolean b = SiteEditorPanel.getSaveCheck(this.owner).isSelected();
        if (!controlFlag) {
            b = !b;
        }
        passwordField.setEnabled(b);
    }
}
