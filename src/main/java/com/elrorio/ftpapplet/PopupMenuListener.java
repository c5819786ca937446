/*
 * Shows the password field's popup menu on the platform's popup trigger. Before showing it, copy
 * and cut are enabled only when text is selected, and paste only when the clipboard read returns
 * non-null.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMenuListener extends MouseAdapter {
  final ClipboardPasswordField target;

  private PopupMenuListener(ClipboardPasswordField target) {
     this.target = target;
  }

  private void updateMenuState() {
     String selectedText = this.target.getSelectedText();
     if(selectedText == null) {
        ClipboardPasswordField.getCopyItem(this.target).setEnabled(false);
        ClipboardPasswordField.getCutItem(this.target).setEnabled(false);

     } else {
        ClipboardPasswordField.getCopyItem(this.target).setEnabled(true);
        ClipboardPasswordField.getCutItem(this.target).setEnabled(true);
     }

     try {
        if(ClipboardPasswordField.readClipboard(this.target) != null) {
           ClipboardPasswordField.getPasteItem(this.target).setEnabled(true);
        } else {
           ClipboardPasswordField.getPasteItem(this.target).setEnabled(false);
        }
     } catch (Exception e) {
        // A failing clipboard read disables paste instead of letting the exception reach the mouse
        // handler.
        ClipboardPasswordField.getPasteItem(this.target).setEnabled(false);
     }

  }

  @Override
  public void mouseReleased(MouseEvent event) {
     if(event.isPopupTrigger()) {
        this.updateMenuState();
        ClipboardPasswordField.getPopupMenu(this.target).show(event.getComponent(), event.getX(), event.getY());
     }

  }

  @Override
  public void mousePressed(MouseEvent event) {
     // Both press and release are checked because platforms differ in which one reports the popup
     // trigger.
     if(event.isPopupTrigger()) {
        this.updateMenuState();
        ClipboardPasswordField.getPopupMenu(this.target).show(event.getComponent(), event.getX(), event.getY());
     }

  }

  /**
   * The extra marker argument is ignored; this constructor lets same-package code create the
   * listener while the one-argument constructor stays private.
   */
  PopupMenuListener(ClipboardPasswordField target, SyntheticMarker marker) {
     this(target);
  }
}
