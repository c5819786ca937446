/*
 * A table model over a Vector of ListEntry rows with four columns: icon, name, size and
 * modification date. Reading and writing a cell reads or sets the matching entry field, except
 * that the name column returns the entry itself. sortRows reorders the shared Vector in place: it
 * groups entries by type, sorts each group with EntryComparator and joins the groups in an order
 * that depends on ascending.
 */
package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel {

  /**
   * Sort state read by sortRows; ascending and sortMode are passed to EntryComparator, and
   * sortColumn starts at the name column.
   */
  protected boolean ascending = true;
  protected int sortColumn = 1;
  protected int sortMode = 0;
  /**
   * Only the no-argument constructor creates this, so a model built from a Vector returns null
   * from getListener.
   */
  private SortHeaderListener listener;
  private static final int COL_ICON = 0;
  private static final int COL_NAME = 1;
  private static final int COL_SIZE = 2;
  private static final int COL_DATE = 3;
  /**
   * Filled through setColumnName; until then getColumnName returns null for that column.
   */
  private String[] columnNames = new String[4];
  private Class[] columnClasses = {ImageIcon.class, String.class, Long.class,
      Date.class,};
  /**
   * While null, getRowCount reports 0 and sortRows returns at once.
   */
  private Vector rows;

  public FileTableModel() {
    listener = new SortHeaderListener(this);
  }

  public SortHeaderListener getListener() {
    return listener;
  }

  public FileTableModel(Vector rows) {
    this.rows = rows;
  }

  public ListEntry getRow(int row) {

    return (ListEntry) rows.get(row);
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return (rows == null) ? 0 : rows.size();
  }

  public void setValueAt(Object value, int row, int col) {
    ListEntry entry = (ListEntry) rows.elementAt(row);

    switch (col) {
      case COL_ICON:
        entry.setIcon((ImageIcon) value);
        break;
      case COL_NAME:
        entry.setName(value.toString());
        break;
      case COL_SIZE:
        // The value must be a Long, or the cast throws ClassCastException.
        entry.setSize((Long) value);
        break;
      case COL_DATE:
        entry.setModified((Date) value);
        break;
    }
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Class getColumnClass(int col) {
    return columnClasses[col];
  }

  public Object getValueAt(int row, int col) {
    ListEntry entry = (ListEntry) rows.elementAt(row);

    switch (col) {
      case COL_ICON:
        return entry.getIcon();
      // The entry itself is returned for the name column, although getColumnClass reports String
      // for it.
      case COL_NAME:
        return entry;
      case COL_SIZE:
        return entry.getSize();
      case COL_DATE:
        return entry.getModified();
    }
    return new String();
  }

  public void setRows(Vector rows) {
    this.rows = rows;
    // A structure change makes a JTable rebuild its columns as well as its rows.
    fireTableStructureChanged();
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public void removeRow(int row) {
    rows.removeElementAt(row);
    fireTableRowsDeleted(row, row);
  }

  public void setColumnName(String columnName, int col) {
    columnNames[col] = columnName;
  }

  protected void sortRows() {
    if (rows == null) {
      return;
    } else {
      // Entries whose type is none of these three constants are not added back after
      // removeAllElements.
      Vector folderRows = rowsOfType(ListEntry.TYPE_DIRECTORY);
      Vector otherRows = rowsOfType(ListEntry.TYPE_NONE);
      Vector fileRows = rowsOfType(ListEntry.TYPE_FILE);
      EntryComparator comparator = new EntryComparator(ascending, sortMode);

      Collections.sort(folderRows, comparator);
      Collections.sort(otherRows, comparator);
      Collections.sort(fileRows, comparator);

      rows.removeAllElements();

      // Ascending puts files, then other entries, then folders; descending reverses the group
      // order. Example: [dirA, fileB] becomes [fileB, dirA] ascending and [dirA, fileB]
      // descending.
      if (ascending) {
        rows.addAll(fileRows);
        rows.addAll(otherRows);
        rows.addAll(folderRows);
      } else {
        rows.addAll(folderRows);
        rows.addAll(otherRows);
        rows.addAll(fileRows);
      }
    }
  }

  /**
   * A linear scan that keeps the Vector's current order within the matching type.
   */
  private Vector rowsOfType(int type) {
    Vector matching = new Vector();

    for (int i = 0; i < rows.size(); i++) {
      ListEntry entry = (ListEntry) rows.elementAt(i);

      if (entry.getType() == type) {
        matching.add(entry);
      }
    }

    return matching;
  }
}
