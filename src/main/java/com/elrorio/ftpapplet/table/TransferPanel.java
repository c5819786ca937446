package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FtpController;

import java.awt.BorderLayout;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The transfer queue of the main window: a table with a row for each queued
 * transfer, its progress and its state, above the log of the session.
 */
public class TransferPanel extends JPanel {

	/**
	 * Label keys in the order of the commands below: copy, then clear.
	 */
	private static final String[] itemKeys = {
		""
		.intern(),
		""
		.intern()
	};

	private TransferTableModel model = null;

	private JTable table = null;

	private TransferPopupMenu transferMenu = null;

	private JTextArea logArea = new JTextArea();

	private JPopupMenu logMenu = new JPopupMenu();

	public TransferPanel(FtpController controller) {
		model = new TransferTableModel(controller);
		table = new JTable(model);
		// Every column type is drawn by the model's one renderer.
		table.setDefaultRenderer(Object.class, model.getRenderer());
		transferMenu = new TransferPopupMenu(model, controller);
		table.addMouseListener(new TableMouseHandler(table, model, transferMenu));

		CopyActionListener listener = new CopyActionListener(logArea);
		String[] commands = { LogActions.CMD_COPY, LogActions.CMD_CLEAR };
		for (int i = 0; i < commands.length; i++) {
			JMenuItem item = new JMenuItem(controller.localize(itemKeys[i]));
			item.setActionCommand(commands[i]);
			item.addActionListener(listener);
			logMenu.add(item);
		}
		logArea.setEditable(false);
		// The log is read-only; its copy and clear menu opens through PopupListener.
		logArea.addMouseListener(new PopupListener(this));

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(table), new JScrollPane(logArea));
		// Extra height is shared evenly between the table and the log.
		split.setResizeWeight(0.5D);
		setLayout(new BorderLayout());
		setBackground(controller.getBackgroundColor());
		add(split, BorderLayout.CENTER);
	}

	static JPopupMenu getPopupMenu(TransferPanel panel) {
		return panel.logMenu;
	}

	/**
	 * Puts a transfer into the table.
	 *
	 * @param transfer the transfer
	 * @return whether it should start, with its row
	 */
	public AddResult addTransfer(Transfer transfer) {
		// Each row is keyed by the transfer's task id.
		return model.addRow(new TransferRow(transfer.getTaskId(), transfer));
	}

	/**
	 * Appends a line to the log.
	 */
	public void log(final String message) {
		// Appends on the event dispatch thread, so worker threads may call this. Each message gets
		// its own line.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logArea.append(message + "\n");
			}
		});
	}

	public void addMessage(String message) {
		log(message);
	}

	/**
	 * Shows the state of the rows again after a batch of transfers.
	 */
	public void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.fireTableDataChanged();
			}
		});
	}

	public void finish() {
		refresh();
	}

	/**
	 * Shows a note in the state column of a transfer's row.
	 */
	public void setStatus(final FileDescriptor key, final String note) {
		// Runs on the event dispatch thread like log, so callers may be on any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.setNote(key, note);
			}
		});
	}

	public void updateProgress(final RowUpdate update) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.updateRow(update);
			}
		});
	}
}
