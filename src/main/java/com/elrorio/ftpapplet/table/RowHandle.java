/*
 * Wraps a table row together with a validity flag.
 */
package com.elrorio.ftpapplet.table;

public class RowHandle {
	
	private boolean valid = false;
	
	private TransferRow entry = null;
	
	public RowHandle(boolean valid, TransferRow entry) {
		this.valid = valid;
		this.entry = entry;
	}
	
	public RowHandle(TransferRow entry) {
		// With Transfer.mode zero, the handle is valid exactly when the entry is non-null; with
		// mode nonzero it is never valid.
		valid = Transfer.mode == 0 && (entry != null);
		this.entry = entry;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public TransferRow getEntry() {
		return entry;
	}
}
