package com.elrorio.ftpapplet;

class ItemsUpdater implements Runnable {
   final FileTablePanel owner;

   ItemsUpdater(final FileTablePanel owner) {
      this.owner = owner;
   }

   public void run() {
      FileTablePanel.tableModelOf(this.owner).setItems(FileTablePanel.itemsOf(this.owner));
      this.owner.setColumnWidths(new double[] { 8.0, 48.0, 19.0, 25.0 });
      this.owner.configureHeaders();
   }
}
