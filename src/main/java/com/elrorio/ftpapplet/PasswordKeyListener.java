/*
 * Makes Enter in the password dialog's field act as confirmation. It marks the dialog as
 * confirmed, stores the field's text and hides the dialog, which releases showDialog's blocking
 * setVisible call.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasswordKeyListener extends KeyAdapter {
    final PasswordDialog dialog;

    private PasswordKeyListener(final PasswordDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        // With controlFlag false, keys other than Enter are ignored. With the flag true, every key
        // press stores the text and hides the dialog without setting confirmed.
        if (!FtpController.controlFlag) {
            if (keyCode != KeyEvent.VK_ENTER) {
                return;
            }
            PasswordDialog.setConfirmed(this.dialog, true);
        }
        // getPassword returns a char array, which is copied into a String to become the dialog's
        // result.
        PasswordDialog.setPassword(this.dialog, new String(PasswordDialog.getPasswordField(this.dialog).getPassword()));
        this.dialog.setVisible(false);
    }

    /**
     * Package-visible constructor used by PasswordDialog. It delegates to the private constructor.
     */
    PasswordKeyListener(final PasswordDialog passwordDialog, final PasswordConfirmListener confirmListener) {
        this(passwordDialog);
    }
}
