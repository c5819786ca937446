/*
 * Mouse handling for the transfer table. A popup trigger selects the row under the cursor and
 * opens the popup menu for that row's transfer, and a double click selects the row and calls
 * finish on its transfer. Both paths pass the transfer to popupMenu.setTransfer, which is where
 * the start and stop commands read it from.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class TableMouseHandler extends MouseAdapter {

	private final JTable table;

	private TransferTableModel model;

	private TransferPopupMenu popupMenu;

	public TableMouseHandler(JTable table, TransferTableModel model, TransferPopupMenu popupMenu) {
		this.table = table;
		this.model = model;
		this.popupMenu = popupMenu;
	}

	public void mouseReleased(MouseEvent evt) {
		// Both press and release are checked because platforms differ in which of the two is the
		// popup trigger.
		handlePopupTrigger(evt);
	}

	public void mousePressed(MouseEvent evt) {
		handlePopupTrigger(evt);
	}

	private void handlePopupTrigger(MouseEvent evt) {
		int mode = Transfer.mode;
		// row holds the trigger flag first. With Transfer.mode nonzero, that flag value is used as
		// the row index without calling rowAtPoint.
		int row = evt.isPopupTrigger() ? 1 : 0;
		if (mode == 0) {
			if (row == 0) {
				return;
			}
			row = table.rowAtPoint(evt.getPoint());
		}
		int column = table.columnAtPoint(evt.getPoint());
		// rowAtPoint and columnAtPoint return -1 outside any cell, so clicks on empty table space
		// are ignored.
		if (mode == 0 && (row < 0 || column < 0)) {
			return;
		}
		table.clearSelection();
		table.setRowSelectionInterval(row, row);

		popupMenu.getActionMap();

		Transfer selectedTransfer = model.getRow(row).getTask();
		popupMenu.setTransfer(selectedTransfer);
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	public void mouseClicked(MouseEvent evt) {
		int mode = Transfer.mode;
		// With mode zero only a double click continues; with mode nonzero the click count itself
		// is used as the row index.
		int row = evt.getClickCount();
		if (mode == 0) {
			if (row != 2) {
				return;
			}
			row = table.rowAtPoint(evt.getPoint());
		}
		int column = table.columnAtPoint(evt.getPoint());
		if (mode == 0 && (row < 0 || column < 0)) {
			return;
		}
		table.clearSelection();
		table.setRowSelectionInterval(row, row);

		Transfer task = model.getRow(row).getTask();
		popupMenu.setTransfer(task);
		task.finish();
	}
}
