package com.elrorio.ftpapplet.table;

public class AddResult {
	
	private boolean selected = false;
	
	private TransferRow entry = null;
	
	public AddResult(boolean selected, TransferRow entry) {
		this.selected = selected;
		this.entry = entry;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public TransferRow getEntry() {
		return entry;
	}
}
