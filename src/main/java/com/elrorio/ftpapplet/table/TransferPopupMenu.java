package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FtpController;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu of a row of the transfer table: start or stop the transfer,
 * stop all, show its log, and clear the table.
 */
public class TransferPopupMenu extends JPopupMenu {

	public static final String CMD_START = "start";

	public static final String CMD_UPDATE = "update";

	public static final String CMD_STOP = "stop";

	public static final String CMD_RELOAD = "reload";

	/**
	 * Four label keys in the order of the commands: start, update, stop, reload.
	 */
	private static final String[] labelKeys = {
		""
		.intern(),
		""
		.intern(),
		""
		.intern(),
		""
		.intern()
	};

	/**
	 * Null until setTransfer. The menu acts on whatever transfer was set last.
	 */
	private Transfer transfer = null;

	public TransferPopupMenu(TransferTableModel model, FtpController controller) {
		// All four items share one listener and differ only by action command.
		ActionCommandListener listener = new ActionCommandListener(model, this);
		String[] commands = { CMD_START, CMD_UPDATE, CMD_STOP, CMD_RELOAD };
		for (int i = 0; i < commands.length; i++) {
			JMenuItem item = new JMenuItem(controller.localize(labelKeys[i]));
			item.setActionCommand(commands[i]);
			item.addActionListener(listener);
			add(item);
		}
	}

	public Transfer getSelectedTransfer() {
		return transfer;
	}

	public void setTransfer(Transfer transfer) {
		this.transfer = transfer;
	}
}
