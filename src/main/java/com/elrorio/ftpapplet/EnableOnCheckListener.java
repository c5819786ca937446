/*
 * Ties a checkbox to a site editor panel's filter-pattern and limit fields. Both fields are
 * enabled only while the box is ticked, and ticking it fills them with defaults from
 * FileTransferClient.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class EnableOnCheckListener implements ActionListener {
    final SiteEditorPanel owner;

    EnableOnCheckListener(final SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        // Assumes the listener is registered only on a JCheckBox. Any other event source would
        // throw ClassCastException here.
        final JCheckBox checkBox = (JCheckBox)actionEvent.getSource();
        SiteEditorPanel.getFilterPatternsField(this.owner).setEnabled(checkBox.isSelected());
        SiteEditorPanel.getLimitField(this.owner).setEnabled(checkBox.isSelected());
        // With controlFlag false, unticking disables the fields and keeps their text. Ticking
        // resets the patterns to the formatted ENCODED_STRINGS and the limit to MAX_FILE_SIZE.
        // With the flag true, only the limit is reset, and this happens on every change.
        if (!FtpController.controlFlag) {
            if (!checkBox.isSelected()) {
                return;
            }
            SiteEditorPanel.getFilterPatternsField(this.owner).setText(FieldFormatter.format(com.elrorio.filetransfer.FileTransferClient.ENCODED_STRINGS));
        }
        SiteEditorPanel.getLimitField(this.owner).setValue(com.elrorio.filetransfer.FileTransferClient.MAX_FILE_SIZE.longValue());
    }
}
