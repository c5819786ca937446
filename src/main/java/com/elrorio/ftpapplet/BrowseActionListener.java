/*
 * Lets a site editor panel pick a file. Clicking the attached button opens a file chooser and
 * copies the chosen file's absolute path into the panel's key field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

class BrowseActionListener implements ActionListener {
    final SiteEditorPanel owner;

    BrowseActionListener(final SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        final JFileChooser fileChooser = new JFileChooser();
        // The chooser is parented to the owner's container. Cancelling or closing it leaves the
        // key field's text unchanged.
        if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this.owner.getParent())) {
            SiteEditorPanel.getKeyField(this.owner).setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }
}
