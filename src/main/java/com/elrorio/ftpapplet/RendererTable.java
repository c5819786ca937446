package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class RendererTable extends JTable
{           
   final FileTablePanel host;
     
   RendererTable(FileTablePanel p_host, TableModel p_tm)
   {
      super(p_tm);
      host = p_host;
   }

   /**
    * Returns true only when auto-resizing is on, the table parent is a
    * JViewport and the viewport is wider than the preferred width of the table.
    */
   @Override
   public boolean getScrollableTracksViewportWidth()
   {
      int k = 0;
      if (autoResizeMode != AUTO_RESIZE_OFF && getParent() instanceof JViewport)
      {
         int viewportWidth = ((JViewport) getParent()).getWidth();
         k = viewportWidth > getPreferredSize().width ? 1 : 0;
      }
      return (k & 1) != 0;
   }

   /**
    * Returns the special renderers for the size and date columns, otherwise
    * the default renderer.
    */
   @Override
   public TableCellRenderer getCellRenderer(int p_row, int p_col)
   {
      Object columnID = FileTablePanel.accessTable(host).getColumnModel().getColumn(p_col).getIdentifier();
      if(columnID == null)
         return super.getCellRenderer(p_row, p_col);
      boolean columnIsSizeColumn = columnID.toString().equals(FileTablePanel.accessSizeColumn(host));
      if(columnIsSizeColumn)
         return FileTablePanel.accessSizeRenderer(host);
      boolean columnIsDateColumn = columnID.toString().equals(FileTablePanel.accessDateColumn(host));
      if(columnIsDateColumn)
         return FileTablePanel.accessDateRenderer(host);
      else
         return super.getCellRenderer(p_row, p_col);
   }
}
