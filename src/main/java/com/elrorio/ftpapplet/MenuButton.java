package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class MenuButton extends JButton implements Command {

    final SideToolbar owner;
    private int index;

    public MenuButton(SideToolbar applet, ActionListener al, int index, ImageIcon icon, String hint) {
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
        if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).showCreateLocalFolderDialog();
            return;
        }
        SideToolbar.getController(owner).showCreateRemoteFolderDialog();
    }

    private void invokeSecondAction() {
        if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).startLocalListing();
            return;
        }
        SideToolbar.getController(owner).startRemoteListing();
    }

    private void invokeThirdAction() {
        if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).showLocalRenameDialog();
            return;
        }
        SideToolbar.getController(owner).showRemoteRenameDialog();
    }

    private void invokeFourthAction() {
         if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).uploadSelected();
            return;
        }
       SideToolbar.getController(owner).downloadSelectedFiles();
    }

    private void invokeFifthAction() {
         if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).showLocalDeleteDialog();
            return;
        }
        SideToolbar.getController(owner).showRemoteDeleteDialog();
    }

    private void invokeSixthAction() {
         SideToolbar.getController(owner).connect();
    }

    private void invokeSeventhAction() {
        SideToolbar.getController(owner).uploadLocalSelection();
    }

    private void invokeEighthAction() {
        SideToolbar.getController(owner).compressAndUpload();
    }

    private void invokeNinthAction() {
        SideToolbar.getController(owner).openDocumentUrl();
    }
}
