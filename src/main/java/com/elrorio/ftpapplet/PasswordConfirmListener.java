package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The OK button of {@link PasswordDialog}: keeps the password typed and
 * closes the dialog.
 */
class PasswordConfirmListener implements ActionListener {

    final PasswordDialog dialog;

    PasswordConfirmListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // The confirmation and the password, copied from the field's characters, are both stored
        // before the dialog is hidden.
        PasswordDialog.setConfirmed(dialog, true);
        PasswordDialog.setPassword(dialog, new String(PasswordDialog.getPasswordField(dialog).getPassword()));
        dialog.setVisible(false);
    }
}
