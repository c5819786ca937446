package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The folder preference of the program: a field with a button that chooses
 * the folder, which is then written to the preferences file at once.
 */
public class PreferencesPanel extends JPanel {

    /**
     * Left package-visible. saveProperties writes these to the file.
     */
    Properties properties;

    private File file;

    /**
     * The folder preference as it stands. SettingsDialog compares it with its starting value to
     * see whether it changed.
     */
    private String directory;

    private JTextField directoryField;

    /**
     * One chooser per panel, reused for every browse.
     */
    private FileChooserDialog fileBrowser = new FileChooserDialog();

    /**
     * @param controller the controller, for the looks
     * @param properties the preferences
     * @param file       the file the preferences are written to
     * @param directory  the folder shown first
     */
    public PreferencesPanel(FtpController controller, Properties properties, File file, String directory) {
        super(new BorderLayout());
        this.properties = properties;
        this.file = file;
        this.directory = directory;
        setBackground(controller.getBackgroundColor());
        directoryField = new JTextField(directory);
        controller.applyFont(directoryField);
        JButton browseButton = new JButton();
        controller.applyFont(browseButton);
        // BrowseFieldListener gets this panel and the field it fills.
        browseButton.addActionListener(new BrowseFieldListener(this, directoryField));
        add(directoryField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
    }

    static FileChooserDialog getFileBrowser(PreferencesPanel panel) {
        return panel.fileBrowser;
    }

    static void setDirectory(PreferencesPanel panel, String directory) {
        panel.directory = directory;
    }

    static String getDirectory(PreferencesPanel panel) {
        return panel.directory;
    }

    /**
     * Replaces the whole file with the properties. The stream is closed even when store throws,
     * and the IOException goes to the caller.
     */
    static void saveProperties(PreferencesPanel panel) throws IOException {
        OutputStream out = new FileOutputStream(panel.file);
        try {
            panel.properties.store(out, null);
        } finally {
            out.close();
        }
    }

    /**
     * Call after setDirectory so the field shows the new folder.
     */
    static void refreshDisplay(PreferencesPanel panel) {
        panel.directoryField.setText(panel.directory);
    }
}
