package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class FolderPickerButton extends JButton implements ActionListener {

    private FileBrowserPanel panel;

    public FolderPickerButton(FileBrowserPanel panel, ImageIcon img, ImageIcon imgOff) {
        this.setIcon(img);
        this.panel = panel;
        // The button handles its own clicks.
        super.addActionListener(this);
    }

    // opens the picker of the visited remote folders on the remote path bar, else the picker of the local roots
    public void actionPerformed(ActionEvent e) {
        // While controlFlag is set, the local root picker opens even from the remote path bar.
        if(!FtpController.controlFlag)if (panel.hasSelection()) {
            this.panel.controller.showRemoteFolderPicker();
            return;
        }
        this.panel.controller.showLocalRootPicker();
    }
}
