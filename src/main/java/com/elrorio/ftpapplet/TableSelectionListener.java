/*
 * On each selection change, copies column 1 of the table's lead selected row into the detail field
 * of the owning DetailTablePanel.
 */
package com.elrorio.ftpapplet;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener
    implements ListSelectionListener
{

    TableSelectionListener(DetailTablePanel panel)
    {
        owner = panel;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        // The casts require a DefaultListSelectionModel source and a String in column 1; anything
        // else throws ClassCastException.
        DefaultListSelectionModel selectionModel = (DefaultListSelectionModel)event.getSource();
        Object value = DetailTablePanel.getTable(owner).getValueAt(selectionModel.getLeadSelectionIndex(), 1);
        String text = (String)value;
        DetailTablePanel.getDetailField(owner).setText(text);
    }

    final DetailTablePanel owner;
}
