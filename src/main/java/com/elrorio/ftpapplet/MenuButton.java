package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class MenuButton extends JButton implements Command {

    final FtpApplet2 owner;
    private int index;

    public MenuButton(FtpApplet2 applet, ActionListener al, int index, ImageIcon icon, String hint) {
        super(icon);
        this.owner = applet;
        this.index = index;
        super.addActionListener(al);
        super.setToolTipText(hint);
    }

    // executes the command associated with this button
    public void execute() {
        switch (index) {
            case 0:
                invokeTopAction();
                return;
            case 1:
                invokeThirdAction();
                return;
            case 2:
                invokeFifthAction();
                return;
            case 3:
                 invokeSecondAction();
                 return;
            case 4:
                invokeFourthAction();
                return;
            case 5:
                invokeSeventhAction();
                return;
            case 6:
                invokeSixthAction();
                return;
            case 7:
                invokeEighthAction();
                return;
            case 8:
                invokeNinthAction();
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void invokeTopAction() {
        if(!FtpController.controlFlag)if (FtpApplet2.isReady(owner)) {
            FtpApplet2.getController(owner).showSettingsDialog();
            return;
        }
        FtpApplet2.getController(owner).showConfirmDialog();
    }

    private void invokeSecondAction() {
        if(!FtpController.controlFlag)if (FtpApplet2.isReady(owner)) {
            FtpApplet2.getController(owner).startLocalListing();
            return;
        }
        FtpApplet2.getController(owner).startRemoteListing();
    }

    private void invokeThirdAction() {
        if(!FtpController.controlFlag)if (FtpApplet2.isReady(owner)) {
            FtpApplet2.getController(owner).showLocalRenameDialog();
            return;
        }
        FtpApplet2.getController(owner).showRemoteRenameDialog();
    }

    private void invokeFourthAction() {
         if(!FtpController.controlFlag)if (FtpApplet2.isReady(owner)) {
            FtpApplet2.getController(owner).uploadSelected();
            return;
        }
       FtpApplet2.getController(owner).downloadSelectedFiles();
    }

    private void invokeFifthAction() {
         if(!FtpController.controlFlag)if (FtpApplet2.isReady(owner)) {
            FtpApplet2.getController(owner).showDeleteDialog();
            return;
        }
        FtpApplet2.getController(owner).showConfirmDeleteDialog();
    }

    private void invokeSixthAction() {
         FtpApplet2.getController(owner).startDownloadThread();
    }

    private void invokeSeventhAction() {
        FtpApplet2.getController(owner).uploadLocalSelection();
    }

    private void invokeEighthAction() {
        FtpApplet2.getController(owner).compressAndUpload();
    }

    private void invokeNinthAction() {
        FtpApplet2.getController(owner).openDocumentUrl();
    }
}
