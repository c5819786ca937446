/*
 * Fills a settings dialog's path field from a file chooser that the dialog supplies, whenever the
 * attached control fires.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

class BrowseFileListener implements ActionListener {
    final JFileChooser chooser;
    final JTextField pathField;
    final SettingsDialog owner;

    /**
     * The same chooser instance is used on every click, so it reopens in the directory where the
     * last selection was made.
     */
    BrowseFileListener(final SettingsDialog owner, final JFileChooser chooser, final JTextField pathField) {
        super();
        this.owner = owner;
        this.chooser = chooser;
        this.pathField = pathField;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        // Only an approved selection overwrites the field. Cancel leaves the existing path in
        // place.
        if (this.chooser.showOpenDialog(this.owner) == JFileChooser.APPROVE_OPTION) {
            this.pathField.setText(this.chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
