package com.elrorio.ftpapplet.table;

/**
 * The direction of a queued transfer.
 */
public enum TransferMode {
	/**
	 * Reordering changes ordinal(): UPLOAD is 0 and DOWNLOAD is 1.
	 */
	UPLOAD,
	DOWNLOAD
}
