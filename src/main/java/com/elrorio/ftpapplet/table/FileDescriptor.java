/*
 * Holds a file's name and size for comparison against table rows that refer to the same transfer.
 */
package com.elrorio.ftpapplet.table;

public class FileDescriptor {

	private long size;
	
	private String name;
	
	public FileDescriptor(long size, String name) {
		this.size = size;
		this.name = name;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Compare entries by path and size
	 */
	public boolean isSameFile(TransferRow entry) {
		// The name is matched against the transfer's path, so it must hold a full path to match.
		// With Transfer.mode nonzero the size check is skipped.
		boolean sameName = getName().equals(entry.getTask().getPath());
		if (Transfer.mode != 0) {
			return sameName;
		}
		return sameName && getSize() == entry.getSize();
	}
	
	/**
	 * Compare entries by path
	 */
	public boolean hasSameName(TransferRow entry) {
		return getName().equals(entry.getTask().getPath());
	}
}
