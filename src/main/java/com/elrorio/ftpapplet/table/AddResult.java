/*
 * Pairs a transfer row with a flag that tells the caller whether the row should be started after
 * it was added.
 */
package com.elrorio.ftpapplet.table;

public class AddResult {
	
	private boolean start = false;
	
	private TransferRow entry = null;
	
	public AddResult(boolean start, TransferRow entry) {
		this.start = start;
		this.entry = entry;
	}
	
	public boolean shouldStart() {
		return start;
	}
	
	public TransferRow getEntry() {
		return entry;
	}
}
