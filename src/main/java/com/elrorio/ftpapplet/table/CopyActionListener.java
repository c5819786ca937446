/*
 * Handles the log area's clear and copy commands.
 */
package com.elrorio.ftpapplet.table;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

public class CopyActionListener implements ActionListener {
	
	private JTextArea textArea = null;
	
	public CopyActionListener(JTextArea textArea) {
		this.textArea = textArea;
	}
	
	public void actionPerformed(ActionEvent evt) {
		// With Transfer.mode zero, clear empties the area and returns, and copy puts the area's
		// whole text on the system clipboard. With mode nonzero, the clear command takes the copy
		// path instead.
		boolean matches = evt.getActionCommand().equals(LogActions.CMD_CLEAR);
		if (Transfer.mode == 0) {
			if (matches) {
				textArea.setText(null);
				return;
			}
			matches = evt.getActionCommand().equals(LogActions.CMD_COPY);
		}
		
		if (matches) {
			Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(new StringSelection(textArea.getText()), null);
		}
	}
}
