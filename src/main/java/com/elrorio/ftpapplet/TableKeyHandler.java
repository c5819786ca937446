/*
 * Key listener for a FileTablePanel's table. Enter opens the selected entry through the panel.
 * Releasing the platform's delete key shows the controller's local delete dialog, but only when
 * local delete is enabled.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableKeyHandler extends KeyAdapter {
   final FileTablePanel owner;
   private static final String[] strings;

   static {
      // decodes the scrambled string table
      final char[] key = { 59, 7, 78, 44, 46 };
      final String[] sources = { "", "" };
      final String[] decoded = new String[sources.length];
      for (int n = 0; n < sources.length; n++) {
         final char[] chars = sources[n].toCharArray();
         for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
         }
         decoded[n] = new String(chars).intern();
      }
      strings = decoded;
   }

   TableKeyHandler(final FileTablePanel owner) {
      this.owner = owner;
   }

   public void keyReleased(final KeyEvent event) {
      final boolean flag = FtpController.controlFlag;
      // The system property named by strings[1] is lowercased and searched for strings[0]; a match
      // makes Backspace the delete key, otherwise Delete is.
      final String property = System.getProperty(strings[1]).toLowerCase();
      final int keyCode = event.getKeyCode();
      boolean startsWith = property.contains(strings[0]);
      if (!flag) {
         // the delete key is Backspace when the property matches, Delete otherwise
         startsWith = startsWith ? keyCode == KeyEvent.VK_BACK_SPACE : keyCode == KeyEvent.VK_DELETE;
         if (!startsWith) {
            super.keyReleased(event);
            return;
         }
         startsWith = FileTablePanel.accessApp(this.owner).isLocalDeleteEnabled();
      }
      // Other keys, and the delete key when local delete is disabled, fall through to KeyAdapter's
      // empty handler.
      if (startsWith) {
         FileTablePanel.accessApp(this.owner).showLocalDeleteDialog();
         if (!flag) {
            return;
         }
      }
      super.keyReleased(event);
   }

   /**
    * Enter is handled on press, not release, and the event is passed to the panel's open handler.
    */
   public void keyPressed(final KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.VK_ENTER) {
         FileTablePanel.accessOpenSelected(this.owner, event);
      }
   }

}
