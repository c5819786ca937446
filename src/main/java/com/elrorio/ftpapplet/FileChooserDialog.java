package com.elrorio.ftpapplet;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A modal chooser of a file or a folder. The chooser in {@link #browser},
 * when one is set, is the one shown, so that it keeps its selection.
 */
public class FileChooserDialog {

    /**
     * While set, every call of showDialog reuses this chooser; while null, each call makes a new
     * one.
     */
    static FileChooserDialog browser;

    private JFileChooser chooser = new JFileChooser();

    private boolean approved;

    FileChooserDialog() {
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    }

    /**
     * Shows the chooser until the user closes it.
     *
     * @param path   the folder to start in
     * @param parent the component to show the chooser over, or null
     * @return the chooser, to ask for the choice
     */
    public static FileChooserDialog showDialog(String path, Component parent) {
        FileChooserDialog dialog = (browser == null) ? new FileChooserDialog() : browser;
        // The start folder is set on every showing, even for the shared chooser.
        dialog.chooser.setCurrentDirectory(new File(path));
        // Cancelling or closing the chooser leaves approved false.
        dialog.approved = dialog.chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION;
        return dialog;
    }

    /**
     * @param file     a file
     * @param selected whether the file is selected when the chooser shows
     */
    public void selectFile(File file, boolean selected) {
        // Passing false clears the selection, whatever the file.
        chooser.setSelectedFile(selected ? file : null);
    }

    public boolean isApproved() {
        return approved;
    }

    public File getSelectedFile() {
        return chooser.getSelectedFile();
    }

    /**
     * @return the chosen folder, or the folder of the chosen file
     */
    public String getDirectory() {
        File file = getSelectedFile();
        // Needs a selected file, so call it only after isApproved returns true.
        return (file.isDirectory() ? file : file.getParentFile()).getAbsolutePath();
    }
}
