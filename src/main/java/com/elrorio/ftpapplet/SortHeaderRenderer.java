/*
 * Renders table header cells and tracks a sort state for at most one column. toggleSortState
 * changes the state for a column, and the renderer then chooses which of three shared labels draws
 * each header. The labels are reused for every cell, so their text and alignment are reset on each
 * call.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

public class SortHeaderRenderer extends JLabel implements
                                                  TableCellRenderer {

   public static final int STATE_NONE = 0;
   public static final int STATE_ASC = 1;
   public static final int STATE_DESC = 2;
   /**
    * Maps a column index (Integer) to STATE_ASC or STATE_DESC. toggleSortState clears the map
    * before each put, so it holds at most one entry.
    */
   Hashtable sortStates = new Hashtable();

   JLabel ascIcon;
   JLabel descIcon;
   FtpController styleSource;

   public SortHeaderRenderer(FtpController src) {
      setHorizontalTextPosition(SwingConstants.LEFT);
      setBorder(new BevelBorder(BevelBorder.RAISED));

      EtchedBorder et = new EtchedBorder(EtchedBorder.LOWERED);
      ascIcon = new JLabel();
      ascIcon.setBorder(et);
      ascIcon.setHorizontalTextPosition(SwingConstants.LEFT);
      ascIcon.setIcon(new SortIcon(1));
      descIcon = new JLabel();
      descIcon.setBorder(et);
      descIcon.setHorizontalTextPosition(SwingConstants.LEFT);
      descIcon.setIcon(new SortIcon(0));
      styleSource = src;
   }

   /**
    * With this constructor styleSource stays null, so header alignment always comes from the
    * column position.
    */
   public SortHeaderRenderer() {
      setHorizontalTextPosition(SwingConstants.LEFT);
      setBorder(new BevelBorder(BevelBorder.RAISED));

      EtchedBorder et = new EtchedBorder(EtchedBorder.LOWERED);
      ascIcon = new JLabel();
      ascIcon.setBorder(et);
      ascIcon.setHorizontalTextPosition(SwingConstants.LEFT);
      ascIcon.setIcon(new SortIcon(1));
      descIcon = new JLabel();
      descIcon.setBorder(et);
      descIcon.setHorizontalTextPosition(SwingConstants.LEFT);
      descIcon.setIcon(new SortIcon(0));
   }

   /**
    * An unsorted column uses this label. A column in STATE_ASC uses descIcon, and any other stored
    * state uses ascIcon. A null value shows empty text. With a controller, alignment comes from
    * its header alignment; otherwise applyAlignment decides.
    */
   public Component getTableCellRendererComponent(JTable tab, Object val, boolean selected, boolean focused, int row, int col) {
      JLabel res = this;
      Object state = sortStates.get(new Integer(col));
      if (state != null)
         if (((Integer) state).intValue() == STATE_ASC)
            res = descIcon;
         else
            res = ascIcon;

      res.setText(val == null ? "" : val.toString());
      if (styleSource != null) {
         setHorizontalAlignment(styleSource.getHeaderAlignment());
      } else {
         applyAlignment(tab, col, res);
      }

      return res;
   }

   /**
    * Negative column indexes are ignored. An unsorted or descending column becomes ascending, and
    * an ascending one becomes descending. For example, toggling column 2 twice gives ASC then
    * DESC; then toggling column 3 drops column 2's state and sets column 3 to ASC.
    */
   public void toggleSortState(int sortCol) {
      if (sortCol < 0)
         return;
      Integer result = null;
      Object state = sortStates.get(new Integer(sortCol));
      if (state == null)
         result = new Integer(STATE_ASC);
      else {
         Integer i = (Integer) state;
         if (i.intValue() == STATE_ASC)
            result = new Integer(STATE_DESC);
         else
            result = new Integer(STATE_ASC);
      }
      sortStates.clear();
      sortStates.put(new Integer(sortCol), result);
   }

   // Aligns the header by column position: first two left, third right, the rest centered.
   private void applyAlignment(JTable table, int col, Object res) {
      if (col == 0) {
         ((JLabel) res).setHorizontalAlignment(LEFT);
      } else if (col == 1) {
         ((JLabel) res).setHorizontalAlignment(LEFT);
      } else if (col == 2) {
         ((JLabel) res).setHorizontalAlignment(RIGHT);
      } else {
         ((JLabel) res).setHorizontalAlignment(CENTER);
      }
   }

}
