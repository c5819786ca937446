/*
 * Closes the owning settings dialog through SettingsDialog.closeDialog whenever the attached
 * control fires, without checking for modified settings.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {
    final SettingsDialog owner;

    ResetActionListener(final SettingsDialog owner) {
        super();
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        SettingsDialog.closeDialog(this.owner);
    }
}
