/*
 * A table row entry: a size recorded when the row is built, kept apart from the task's own
 * getSize, and the transfer the row shows.
 */
package com.elrorio.ftpapplet.table;

public class TransferRow {
	
	/**
	 * The size is part of RowStore's key, so changing it after addRow stops getRow from finding
	 * the stored components.
	 */
	private long size;
	
	private Transfer task = null;
	
	public TransferRow(long size, Transfer transfer) {
		this.size = size;
		this.task = transfer;
		
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setTask(Transfer task) {
		this.task = task;
	}
	
	public Transfer getTask() {
		return task;
	}

	public boolean isTaskRunning() {
		// Delegates to the task, so a row with a null task throws here.
		return getTask().isRunning();
	}
}
