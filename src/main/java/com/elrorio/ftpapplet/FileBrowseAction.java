package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class FileBrowseAction implements ActionListener
{
    FileBrowseAction(final SiteEditorPanel owner2)
    {
        super();
        owner = owner2;
    }

    final SiteEditorPanel owner;

    public void actionPerformed(ActionEvent actionevent)
    {
        JFileChooser filechooser = new JFileChooser();
        filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int i = filechooser.showOpenDialog(owner.getParent());
        if (JFileChooser.APPROVE_OPTION == i)
        {
            File file = filechooser.getSelectedFile();
            SiteEditorPanel.getAltField(owner).setText(file.getAbsolutePath());
        }
    }
}
