/*
 * Opens a directory-only file chooser over the site editor's parent. If the user approves a
 * choice, its absolute path is written into the editor's local directory field. A cancelled or
 * closed chooser leaves the field untouched.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class DirectoryBrowseAction implements ActionListener
{
    DirectoryBrowseAction(final SiteEditorPanel owner)
    {
        super();
        this.owner = owner;
    }

    final SiteEditorPanel owner;

    public void actionPerformed(ActionEvent actionevent)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = chooser.showOpenDialog(owner.getParent());
        if (JFileChooser.APPROVE_OPTION == result)
        {
            File file = chooser.getSelectedFile();
            // The field is reached through SiteEditorPanel's static accessor, because this
            // listener lives outside that class.
            SiteEditorPanel.getLocalDirField(owner).setText(file.getAbsolutePath());
        }
    }
}
