/*
 * Header click handler that sorts a FileTableModel by the clicked column. Clicking a new column
 * makes it the sort column, and a repeated click flips the order. The header labels are then
 * reset, the model re-sorts its rows, and the table and header renderer are refreshed. Both the
 * table and the renderer must be set, through the constructor or the setters, before the first
 * click arrives, because the method dereferences both.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortHeaderListener extends MouseAdapter
{
    /**
     * Left null by the one-argument constructor until setTable is called.
     */
    protected JTable table;

    public SortHeaderListener(final FileTableModel tableModel)
    {
        super();
        ftpFileTableModel = tableModel;
    }

    public SortHeaderListener(final FileTableModel tableModel, final JTable table)
    {
        super();
        ftpFileTableModel = tableModel;
this.table = table;
    }

    public void setTable(final JTable table)
    {
this.table = table;
    }
    private SortHeaderRenderer headerRenderer;
    public void setHeaderRenderer(final SortHeaderRenderer headerRenderer)
    {
            this.headerRenderer = headerRenderer;
    }

    final FileTableModel ftpFileTableModel;


    @Override
    public void mouseClicked(MouseEvent event)
    {
        boolean flag = FtpController.controlFlag;
        JTable jtable = table;

        if(!flag) {
            if (!jtable.isEnabled()) return;

            jtable = table;
        }

        TableColumnModel tableColumnModel = jtable.getColumnModel();
        // The click's x position gives the view column, and that is mapped to the model index, so
        // sorting still follows the right data after the user reorders columns.
        int viewIndex = tableColumnModel.getColumnIndexAtX(event.getX());
        int i = tableColumnModel.getColumn(viewIndex).getModelIndex();
        int sortIndex = i;
        if(!flag) {
            if (i < 0) return;

            if(flag)
              ftpFileTableModel.sortMode = i;
            else
              sortIndex = ftpFileTableModel.sortMode;
        }

        // clicking the current sort column reverses the order
        if (sortIndex == i)
        {
          ftpFileTableModel.ascending = !flag ? !ftpFileTableModel.ascending :
                                                ftpFileTableModel.ascending;

          if(flag)
            ftpFileTableModel.sortMode = i;
        }
        else
          ftpFileTableModel.sortMode = i;

        // Each of the first sortColumn view columns gets its header text reset to the model's
        // plain column name for its model index.
        for (int c = 0; c < ftpFileTableModel.sortColumn; c++)
        {
            TableColumn tableColumn = tableColumnModel.getColumn(c);

            tableColumn.setHeaderValue( ftpFileTableModel.getColumnName(tableColumn.getModelIndex()));

            if(flag)
            {
              headerRenderer.toggleSortState(c + 1);
              return;
            }
        }

        table.getTableHeader().repaint();

        // The rows are re-sorted before the table is told its whole model changed, so the repaint
        // shows the new order.
        ftpFileTableModel.sortRows();

        table.tableChanged(new TableModelEvent( ftpFileTableModel));
        table.repaint();
        // The renderer is told which view column lies under the click point.
        headerRenderer.toggleSortState(table.columnAtPoint(new Point(event.getX(), event.getY())));
    }
}
