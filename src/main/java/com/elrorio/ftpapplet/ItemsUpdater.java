/*
 * Runnable that refreshes a FileTablePanel: it puts the panel's items into its table model, then
 * resets the column widths and headers.
 */
package com.elrorio.ftpapplet;

class ItemsUpdater implements Runnable {
   final FileTablePanel owner;

   ItemsUpdater(final FileTablePanel owner) {
      this.owner = owner;
   }

   public void run() {
      FileTablePanel.accessTableModel(this.owner).setRows(FileTablePanel.accessItems(this.owner));
      this.owner.setColumnWidths(new double[] { 8.0, 48.0, 19.0, 25.0 });
      this.owner.configureHeaders();
   }
}
