/*
 * Dispatches the transfer popup menu's start, update, stop and reload commands, either to the
 * table model or to the transfer that the popup menu currently holds. While Transfer.mode is zero,
 * start, update and stop each act and then return, and reload reaches the shared check at the end.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.LogPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionCommandListener implements ActionListener {
	private TransferTableModel trModel = null;
	
	private TransferPopupMenu popupMenu = null;
	
	public ActionCommandListener(TransferTableModel trModel, TransferPopupMenu popupMenu) {
		this.trModel = trModel;
		this.popupMenu = popupMenu;
	}
	
	public void actionPerformed(ActionEvent evt) {
		int mode = Transfer.mode;
		// matches first holds the start test. When Transfer.mode is nonzero, the middle checks are
		// skipped and a start command leads to the reload call below.
		boolean matches = evt.getActionCommand().equals(TransferPopupMenu.CMD_START);
		if (mode == 0) {
			if (matches) {
				Transfer task = popupMenu.getSelectedTransfer();
				// setRunning(true) enqueues the task if it has no worker yet, and then the log
				// panel is cleared and redrawn for the new run.
				task.setRunning(true);
				LogPanel tracker = task.getTracker();
				tracker.clearLog();
				tracker.updateView();
				return;
			}
		
			if (evt.getActionCommand().equals(TransferPopupMenu.CMD_UPDATE)) {
				trModel.updateAll();
				return;
			}
			
			if (evt.getActionCommand().equals(TransferPopupMenu.CMD_STOP)) {
				Transfer task = popupMenu.getSelectedTransfer();
				task.finish();
				return;
			}
			
			matches = evt.getActionCommand().equals(TransferPopupMenu.CMD_RELOAD);
		}
		
		if (matches) {
			trModel.reload();
		}
	}
}
