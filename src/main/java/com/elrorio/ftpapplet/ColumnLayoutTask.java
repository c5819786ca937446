package com.elrorio.ftpapplet;

/**
 * Installs the owner's list model on its table, applies four fixed relative column widths and
 * refreshes the owner.
 */
class ColumnLayoutTask implements Runnable {
  final TreeListPane owner;

  ColumnLayoutTask(TreeListPane owner) {
     this.owner = owner;
  }

  public void run() {
     TreeListPane.getListTable(this.owner).setModel(TreeListPane.getListModel(this.owner));
     double[] widths = new double[]{8.0D, 48.0D, 19.0D, 25.0D};
     this.owner.setColumnWidths(widths);
     this.owner.refresh();
  }
}
