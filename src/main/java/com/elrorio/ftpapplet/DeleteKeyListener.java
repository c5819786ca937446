/*
 * Keyboard handling for a tree/list pane. A released Delete key asks the pane's controller to show
 * the remote delete dialog, and a pressed Enter key opens the current selection.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
    final TreeListPane owner;

    DeleteKeyListener(final TreeListPane owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        // With controlFlag false, any key other than Delete returns at once, and Delete reaches
        // the dialog only when the controller reports remote delete as enabled. With the flag
        // true, every released key with a nonzero code shows the dialog.
        final boolean controlFlag = FtpController.controlFlag;
        int keyCode = keyEvent.getKeyCode();
        FtpController controller;
        if (!controlFlag) {
            if (keyCode != KeyEvent.VK_DELETE) {
                return;
            }
            controller = TreeListPane.getController(this.owner);
            if (controlFlag) {
                controller.showRemoteDeleteDialog();
                return;
            }
            // keyCode is reused as a 0/1 result of the enabled check so that both branches share
            // the zero test below.
            keyCode = controller.isRemoteDeleteEnabled() ? 1 : 0;
        }
        if (keyCode == 0) {
            return;
        }
        controller = TreeListPane.getController(this.owner);
        controller.showRemoteDeleteDialog();
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            TreeListPane.openSelection(this.owner);
        }
    }
}
