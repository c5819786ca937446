package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class DirectoryBrowseAction implements ActionListener
{
    DirectoryBrowseAction(final SiteEditorPanel owner2)
    {
        super();
        owner = owner2;
    }

    final SiteEditorPanel owner;

    public void actionPerformed(ActionEvent actionevent)
    {
        JFileChooser filechooser = new JFileChooser();
        filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int i = filechooser.showOpenDialog(owner.getParent());
        if (JFileChooser.APPROVE_OPTION == i)
        {
            File file = filechooser.getSelectedFile();
            SiteEditorPanel.getLocalDirField(owner).setText(file.getAbsolutePath());
        }
    }
}
