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
    protected JTable table;

    public SortHeaderListener(final FileTableModel ftpFileTableModel2)
    {
        super();
        ftpFileTableModel = ftpFileTableModel2;
    }

    public SortHeaderListener(final FileTableModel ftpFileTableModel2, final JTable jTable)
    {
        super();
        ftpFileTableModel = ftpFileTableModel2;
table = jTable;
    }

    public void setTable(final JTable jTable)
    {
table = jTable;
    }
    private SortHeaderRenderer listener;
    public void setListener(final SortHeaderRenderer h)
    {
            this.listener = h;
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
        int k = tableColumnModel.getColumnIndexAtX(event.getX());
        int i = tableColumnModel.getColumn(k).getModelIndex();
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

        for (int c = 0; c < ftpFileTableModel.sortColumn; c++)
        {
            TableColumn tableColumn1 = tableColumnModel.getColumn(c);

            tableColumn1.setHeaderValue( ftpFileTableModel.getColumnName(tableColumn1.getModelIndex()));

            if(flag)
            {
              listener.toggleSortState(c + 1);
              return;
            }
        }

        table.getTableHeader().repaint();

        ftpFileTableModel.sortRows();

        table.tableChanged(new TableModelEvent( ftpFileTableModel));
        table.repaint();
        listener.toggleSortState(table.columnAtPoint(new Point(event.getX(), event.getY())));
    }
}
