/*
 * A progress report for one file: total and transferred byte counts, a name and the matching
 * descriptor.
 */
package com.elrorio.ftpapplet.table;

public class RowUpdate {
	
	private long total = 0L;
	
	private long done = 0L;
	
	private String name = null;
	
	private FileDescriptor entry = null;
	
	public RowUpdate(long total, long done, String name, FileDescriptor entry) {
		this.total = total;
		this.done = done;
		this.name = name;
		this.entry = entry;
	}
	
	public long getTotal() {
		return total;
	}
	
	public long getDone() {
		return done;
	}
	
	public int getPercent() {
		double percent = 0.0;
		// result starts as the sign of total. With Transfer.mode zero it becomes done*100/total
		// rounded up; for example, 1 of 3 bytes gives 33.3 and then 34, while a zero or negative
		// total gives 0. With mode nonzero the sign itself is returned.
		int result = (total < 0) ? -1 : ((total == 0) ? 0 : 1);
		if (Transfer.mode == 0) {
			if (result > 0) {
				percent = ((double)done * 100) / total;
			}
			result = (int) Math.ceil(percent);
		}
		return result;
	}
	
	public String getName() {
		return name;
	}
	
	public FileDescriptor getEntry() {
		return entry;
	}
}
