package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CommandButton extends JButton implements ActionListener {

    private FileBrowserPanel panel;

    public CommandButton(FileBrowserPanel panel, ImageIcon img, ImageIcon imgOff) {
        this.setIcon(img);
        this.panel = panel;
        super.addActionListener(this);
    }

    // opens the edit dialog when the panel has a selection, else the create folder dialog
    public void actionPerformed(ActionEvent e) {
        if(!FtpController.controlFlag)if (panel.hasSelection()) {
            this.panel.controller.showEditDialog();
            return;
        }
        this.panel.controller.showCreateFolderDialog();
    }
}
