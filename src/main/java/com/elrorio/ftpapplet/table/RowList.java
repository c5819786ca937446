/*
 * An ordered list of table rows backed by a synchronized Vector. Indexes follow insertion order,
 * and a removal shifts later rows down.
 */
package com.elrorio.ftpapplet.table;

import java.util.Iterator;
import java.util.Vector;

public class RowList {

	private Vector<TransferRow> entries = null;

	public RowList() {
		entries = new Vector<TransferRow>();
	}

	public void addEntry(TransferRow entry) {
		entries.add(entry);
	}
	
	public void removeEntry(TransferRow entry) {
		// Removes the first equal entry; TransferRow does not override equals, so equality here is
		// identity.
		entries.remove(entry);
	}
	
	public TransferRow getEntry(int index) {
		return entries.get(index);
	}

	public Iterator<TransferRow> entryIterator() {
		return entries.iterator();
	}

	public void clearEntries() {
		entries.clear();
	}

	public int entryCount() {
		return entries.size();
	}
}
