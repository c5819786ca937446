package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The preferences dialog. The preferences are written as soon as they are
 * chosen; closing it with OK tells the user when something was changed.
 */
public class SettingsDialog extends JDialog {

    private FtpController controller;

    private PreferencesPanel preferences;

    /**
     * The folder preference when the dialog opened. isModified compares the panel's current value
     * with it.
     */
    private String directory;

    /**
     * @param controller the controller
     * @param properties the preferences
     * @param file       the file the preferences are written to
     * @param directory  the folder preference as it stands
     */
    public SettingsDialog(FtpController controller, Properties properties, File file, String directory) {
        // Modal, and owned by the parent frame.
        super(controller.getParentFrame(), true);
        this.controller = controller;
        this.directory = directory;
        preferences = new PreferencesPanel(controller, properties, file, directory);
        JButton okButton = new JButton();
        controller.applyFont(okButton);
        okButton.addActionListener(new DialogActionListener(this));
        JButton cancelButton = new JButton();
        controller.applyFont(cancelButton);
        cancelButton.addActionListener(new ResetActionListener(this));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(preferences, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // Placed after pack, so the dialog is centered over its owner with its final size.
        setLocationRelativeTo(getOwner());
    }

    /**
     * @return whether the folder preference was changed
     */
    static boolean isModified(SettingsDialog dialog) {
        String current = PreferencesPanel.getDirectory(dialog.preferences);
        // Both null counts as unchanged. A null on one side only counts as changed.
        return (current == null) ? dialog.directory != null : !current.equals(dialog.directory);
    }

    static FtpController getController(SettingsDialog dialog) {
        return dialog.controller;
    }

    static void closeDialog(SettingsDialog dialog) {
        dialog.dispose();
    }
}
