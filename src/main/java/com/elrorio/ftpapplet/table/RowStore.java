/*
 * Keeps the Swing components for each table row (a label, a progress bar and a centered status
 * label), keyed by the row's size and path.
 */
package com.elrorio.ftpapplet.table;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class RowStore {

	private Hashtable<String, Vector<JComponent>> rows = null;

	public RowStore() {
		rows = new Hashtable<String, Vector<JComponent>>();
	}

	public void setStatus(TransferRow entry, String text) {
		Vector<JComponent> row = getRow(entry);
		// Index 2 is the status label added third in addRow. An entry with no stored row gives
		// null here, and the cast call then throws.
		JLabel status = (JLabel) row.get(2);
		status.setText(text);
	}

	public void addRow(TransferRow entry) {
		Vector<JComponent> row = new Vector<JComponent>();
		row.add(new JLabel());
		row.add(new JProgressBar());
		JLabel status = new JLabel();
		status.setHorizontalAlignment(SwingConstants.CENTER);
		row.add(status);
		rows.put(rowKey(entry), row);
	}
	
	public void removeRow(TransferRow entry) {
		rows.remove(rowKey(entry));
	}

	public void clearRows() {
		rows.clear();
	}

	public Vector<JComponent> getRow(TransferRow entry) {
		return rows.get(rowKey(entry));
	}

	private String rowKey(TransferRow entry) {
		// For example, size 1024 and path /tmp/a.txt give the key 1024_/tmp/a.txt. Two rows with
		// the same size and path share one slot, and the later addRow replaces the earlier one.
		return entry.getSize() + "_" + entry.getTask().getPath();
	}
}
