/*
 * Removes the selected rows of the remote listing on a worker thread and reports back through the
 * FtpController. For each row it picks a transfer call by entry type and by whether the connection
 * is secure and at the bucket list, records entries that succeed, and on failure logs, pauses and
 * asks the controller whether to go on. Afterwards it drops the cached listing for the current
 * remote path, restores the toolbars, either clears the selection or shows a dialog, and always
 * starts a fresh remote listing.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

import com.elrorio.filetransfer.SecureFileTransfer;

public class RemoteDeleteThread extends Thread
{
   /**
    * Column 1 of this model must hold a ListEntry for every row index passed in.
    */
   private FileTableModel tableModel;
   private FtpController controller;
   /**
    * Model row indexes, processed in the order given.
    */
   private int[] rowIndexes;
   /**
    * Entries whose transfer call returned without an exception, in processing order.
    */
   private Vector completedRows;
   private static final String[] strings;

   // XOR-decodes the string table
   static {
      String[] array = new String[5];
      char[] c = "".toCharArray();
      int i = "".length();
      char[] array2 = c;
      for (int j = 0; i > j; j++) {
         c = array2;
         int n = j;
         char ch = c[n];
         int n2;
         switch (j % 5) {
            case 0:
               n2 = 39;
               break;
            case 1:
               n2 = 25;
               break;
            case 2:
               n2 = 38;
               break;
            case 3:
               n2 = 17;
               break;
            default:
               n2 = 35;
               break;
         }
         c[n] = (char)(ch ^ n2);
      }
      String s = new String(array2).intern();
      int n3 = 0;
      array[n3] = s;
      char[] c2 = "".toCharArray();
      int k = "".length();
      char[] array3 = c2;
      for (int l = 0; k > l; l++) {
         c2 = array3;
         int n4 = l;
         char ch2 = c2[n4];
         int n5;
         switch (l % 5) {
            case 0:
               n5 = 39;
               break;
            case 1:
               n5 = 25;
               break;
            case 2:
               n5 = 38;
               break;
            case 3:
               n5 = 17;
               break;
            default:
               n5 = 35;
               break;
         }
         c2[n4] = (char)(ch2 ^ n5);
      }
      String s2 = new String(array3).intern();
      int n6 = 1;
      array[n6] = s2;
      char[] c3 = "".toCharArray();
      int i2 = "".length();
      char[] array4 = c3;
      for (int j2 = 0; i2 > j2; j2++) {
         c3 = array4;
         int n7 = j2;
         char ch3 = c3[n7];
         int n8;
         switch (j2 % 5) {
            case 0:
               n8 = 39;
               break;
            case 1:
               n8 = 25;
               break;
            case 2:
               n8 = 38;
               break;
            case 3:
               n8 = 17;
               break;
            default:
               n8 = 35;
               break;
         }
         c3[n7] = (char)(ch3 ^ n8);
      }
      String s3 = new String(array4).intern();
      int n9 = 2;
      array[n9] = s3;
      char[] c4 = "".toCharArray();
      int l2 = "".length();
      char[] array5 = c4;
      for (int m = 0; l2 > m; m++) {
         c4 = array5;
         int n10 = m;
         char ch4 = c4[n10];
         int n11;
         switch (m % 5) {
            case 0:
               n11 = 39;
               break;
            case 1:
               n11 = 25;
               break;
            case 2:
               n11 = 38;
               break;
            case 3:
               n11 = 17;
               break;
            default:
               n11 = 35;
               break;
         }
         c4[n10] = (char)(ch4 ^ n11);
      }
      String s4 = new String(array5).intern();
      int n12 = 3;
      array[n12] = s4;
      char[] c5 = "".toCharArray();
      int m2 = "".length();
      char[] array6 = c5;
      for (int m3 = 0; m2 > m3; m3++) {
         c5 = array6;
         int n13 = m3;
         char ch5 = c5[n13];
         int n14;
         switch (m3 % 5) {
            case 0:
               n14 = 39;
               break;
            case 1:
               n14 = 25;
               break;
            case 2:
               n14 = 38;
               break;
            case 3:
               n14 = 17;
               break;
            default:
               n14 = 35;
               break;
         }
         c5[n13] = (char)(ch5 ^ n14);
      }
      String s5 = new String(array6).intern();
      int n15 = 4;
      array[n15] = s5;
      strings = array;
   }

   public RemoteDeleteThread(FtpController controller, FileTableModel tableModel, int[] rowIndexes)
   {
      this.controller = controller;
      this.rowIndexes = rowIndexes;
      this.tableModel = tableModel;
      this.completedRows = new Vector();
   }
   
   /**
    * Side toolbars are disabled first and re-enabled at the end only when controlFlag is clear.
    */
   public void run()
   {
      this.controller.disableSideToolbars();
      int numFiles = 0;
      int numDirs = 0;
      boolean rowFailed = false;
      for (int i = 0; i < this.rowIndexes.length; i++) {
         int row = this.rowIndexes[i];
         // The cast is unchecked and sits outside the try, so a row whose column 1 is not a
         // ListEntry throws ClassCastException and ends the thread before any cleanup.
         ListEntry entry = (ListEntry)this.tableModel.getValueAt(row, 1);
         String fname = entry.getName();
         int fileType = entry.getType();
         // Checked on each row before any work, so with the flag set nothing is touched and the
         // loop ends at once.
         if (FtpController.controlFlag) {
            break;
         }
         // A row named like table entry 1 is skipped without being counted or logged.
         if (fname.equals(RemoteDeleteThread.strings[1])) {
            continue;
         }
         try {
            if (fileType == ListEntry.TYPE_DIRECTORY) {
               // Only the secure bucket-list case differs: it casts the transfer to
               // SecureFileTransfer, and if the transfer is some other type, the
               // ClassCastException reaches the catch below as a failed row. The other two
               // branches make the same call.
               if (!this.controller.isSecureConnection()) {
                  this.controller.getTransfer().setReadOnly(fname, true);
               }
               else if (this.controller.isAtBucketList()) {
                  ((SecureFileTransfer)this.controller
                        .getTransfer()).deleteBucket(fname);
               }
               else {
                  this.controller.getTransfer().setReadOnly(fname, true);
               }
               // Reached only if the call above returned normally.
               this.completedRows.addElement(entry);
               numDirs++;
            }
            else {
               if (!this.controller.isSecureConnection()) {
                  this.controller.getTransfer().removeFile(fname);
               }
               else if (this.controller.isAtBucketList()) {
                  ((SecureFileTransfer)this.controller
                        .getTransfer()).removeFile(fname);
               }
               else {
                  this.controller.getTransfer().removeFile(fname);
               }
               this.completedRows.addElement(entry);
               numFiles++;
            }
         }
         catch (Exception e) {
            // A failed row is never attempted again: after the pause, the loop moves on to the
            // next row if retryTransfer returns true and stops if it returns false.
            rowFailed = true;
            this.controller.logMessage(RemoteDeleteThread.strings[2] + fname
                  + RemoteDeleteThread.strings[0]);
            try {
               // On an aborted transfer there is no pause and no retry prompt, and the loop
               // continues with the next row; exceptions from sleep or retryTransfer are swallowed
               // the same way.
               if (!this.controller.getTransfer().isAborted()) {
                  Thread.sleep(this.controller.getPollIntervalMs());
                  if (!this.controller.retryTransfer()) {
                     break;
                  }
               }
            }
            catch (Exception ex) {
            }
         }
      }

      if (!FtpController.controlFlag) {
         // Drops the cached listing keyed by the trimmed remote path text, since rows in it may
         // have been removed; a null cache is skipped.
         if(this.controller.getRemoteListings() != null)
            this.controller.getRemoteListings().remove(this.controller.getRemotePathField().getText().trim());
         this.controller.setSideToolbarsEnabled(true);
      }
      // The selection is cleared only when every processed row succeeded and the flag is clear; a
      // single failure, or the flag being set, leads instead to the dialog built from localized
      // entries 4 and 3.
      if (!rowFailed && !FtpController.controlFlag) {
         this.controller.clearRemoteSelection();
      }
      else {
         this.controller.showMessageDialog(this.controller
               .localize(RemoteDeleteThread.strings[4]), this.controller
               .localize(RemoteDeleteThread.strings[3]));
      }

      // Runs on every path that reaches the end of run, including after an early break from the
      // loop.
      this.controller.startRemoteListing();

   }
}
