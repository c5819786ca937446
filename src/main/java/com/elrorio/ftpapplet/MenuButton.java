/*
 * A toolbar button holding an index that picks one of nine controller commands, run through
 * execute. Clicks go to the ActionListener given to the constructor, not to execute itself.
 * Commands that exist for both sides ask SideToolbar.isLocalSide about the owning toolbar and call
 * the local or remote variant on the controller from SideToolbar.getController; while
 * FtpController.controlFlag is set the remote variant is used. Connect, upload,
 * compress-and-upload and help ignore the side.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class MenuButton extends JButton implements Command {

    final SideToolbar owner;
    /**
     * Set once in the constructor; execute accepts only 0 to 8 and throws IllegalArgumentException
     * for any other value.
     */
    private int index;

    public MenuButton(SideToolbar toolbar, ActionListener al, int index, ImageIcon icon, String hint) {
        super(icon);
        this.owner = toolbar;
        this.index = index;
        super.addActionListener(al);
        super.setToolTipText(hint);
    }

    // executes the command associated with this button
    public void execute() {
        // Mapping: 0 new folder, 1 rename, 2 delete, 3 refresh, 4 transfer, 5 upload, 6 connect, 7
        // compress and upload, 8 help; e.g. index 2 on the remote toolbar ends in
        // showRemoteDeleteDialog.
        switch (index) {
            case 0:
                makeFolder();
                return;
            case 1:
                rename();
                return;
            case 2:
                delete();
                return;
            case 3:
                 refreshListing();
                 return;
            case 4:
                transfer();
                return;
            case 5:
                upload();
                return;
            case 6:
                connect();
                return;
            case 7:
                compressAndUpload();
                return;
            case 8:
                openHelp();
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void makeFolder() {
        if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).showCreateLocalFolderDialog();
            return;
        }
        SideToolbar.getController(owner).showCreateRemoteFolderDialog();
    }

    private void refreshListing() {
        if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).startLocalListing();
            return;
        }
        SideToolbar.getController(owner).startRemoteListing();
    }

    private void rename() {
        if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).showLocalRenameDialog();
            return;
        }
        SideToolbar.getController(owner).showRemoteRenameDialog();
    }

    /**
     * Direction follows the side: on the local toolbar the selection is uploaded, on the remote
     * one the selected files are downloaded.
     */
    private void transfer() {
         if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).uploadSelected();
            return;
        }
       SideToolbar.getController(owner).downloadSelectedFiles();
    }

    private void delete() {
         if(!FtpController.controlFlag)if (SideToolbar.isLocalSide(owner)) {
            SideToolbar.getController(owner).showLocalDeleteDialog();
            return;
        }
        SideToolbar.getController(owner).showRemoteDeleteDialog();
    }

    private void connect() {
         SideToolbar.getController(owner).connect();
    }

    /**
     * Unlike transfer, this calls uploadLocalSelection whichever toolbar owns the button.
     */
    private void upload() {
        SideToolbar.getController(owner).uploadLocalSelection();
    }

    private void compressAndUpload() {
        SideToolbar.getController(owner).compressAndUpload();
    }

    private void openHelp() {
        SideToolbar.getController(owner).openDocumentUrl();
    }
}
