package com.elrorio.ftpapplet.table;

/**
 * Action commands of the log popup menu.
 */
public class LogActions {

	/**
	 * Action commands set on the log menu items by TransferPanel.
	 */
	public static final String CMD_CLEAR = "clear";

	/**
	 * Copy is listed first in that menu, before clear.
	 */
	public static final String CMD_COPY = "copy";
}
