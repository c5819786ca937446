/*
 * On Cancel, records that the password dialog was not confirmed before hiding it, so the flag
 * reads false once the dialog is gone.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Cancel button of {@link PasswordDialog}.
 */
class PasswordCancelListener implements ActionListener {

    final PasswordDialog dialog;

    PasswordCancelListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        PasswordDialog.setConfirmed(dialog, false);
        dialog.setVisible(false);
    }
}
