package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.LogPanel;
import com.elrorio.ftpapplet.Translator;

import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class TransferTableModel extends AbstractTableModel {

    private String[] columnNames = null;
    private RowList rows = null;
    private FtpController context = null;
    private Translator messages = null;
    private TransferCellRenderer renderer = null;

    /**
     * Constructs a new TransferTableModel.
     */
    public TransferTableModel(FtpController context) {
        this.context = context;
        this.messages = this.context.getMessages();
        this.columnNames = new String[] {
            messages.translate(TransferTableModel.strings[2]),
            messages.translate(TransferTableModel.strings[1]),
            messages.translate(TransferTableModel.strings[0])
        };
        rows = new RowList();
        renderer = new TransferCellRenderer(this);
    }

    /**
     * Returns a TransferCellRenderer.
     */
    public TransferCellRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns a FtpController.
     */
    public FtpController getContext() {
        return context;
    }

    /**
     * Returns an iterator over the rows.
     */
    public Iterator<TransferRow> rowIterator() {
        return rows.entryIterator();
    }

    /**
     * Returns a TransferRow.
     *
     * @param index row index
     */
    public TransferRow getRow(int index) {
        return rows.getEntry(index);
    }

    /**
     * Brings the visible log panels of all Transfers to front.
     */
    public void bringToFront() {
        for (Iterator<TransferRow> iter = rows.entryIterator(); iter.hasNext();) {
            Transfer transfer = iter.next().getTask();
            LogPanel log = transfer.getTracker();

            if (log.isVisible()) {
                log.toFront();
            }
        }
    }

    /**
     * Resets the LogPanels of all Transfers.
     */
    public void resetAll() {
        for (Iterator<TransferRow> iter = rows.entryIterator(); iter.hasNext();) {
            Transfer transfer = iter.next().getTask();

            transfer.getTracker().resetProgress();
            transfer.getTracker().resetInfo();
        }
    }

    /**
     * Checks the status of each Transfer to see if its finished,
     * and updates its LogPanel and the Transfer itself accordingly.
     * Stops at the first active Transfer, which is aborted.
     */
    public void updateAll() {
        Transfer transfer;

        for (Iterator<TransferRow> iter = rowIterator(); iter.hasNext();) {
            transfer = iter.next().getTask();

            if (!transfer.isFinished()) {
                if (transfer.isActive()) {
                    transfer.abort();
                    markAllDirty();
                    return;
                }

                transfer.setCancelled(true);

                LogPanel log = transfer.getTracker();

                log.resetProgress();
                log.resetInfo();
                log.close();
            }
        }
    }

    /**
     * Marks all Transfers as dirty.
     */
    private void markAllDirty() {
        for (Iterator<TransferRow> iter = rowIterator(); iter.hasNext();) {
            iter.next().getTask().dirty = true;
        }
    }

    /**
     * Reloads the table model.
     * Clears the renderer of rows and refreshes the table model.
     */
    public void reload() {
        updateAll();
        rows.clearEntries();
        renderer.refresh();
        fireTableDataChanged();
    }

    /**
     * Associates a note with the specified key for the row.
     *
     * @param key FileDescriptor
     * @param note the note to associate with the row
     */
    public void setNote(FileDescriptor key, String note) {
        RowStore store = renderer.getRowStore();
        TransferRow row = findRowByKey(key);

        store.setStatus(row, note);
        fireTableDataChanged();
    }

    /**
     * Finds the row specified by the name.
     *
     * @param name the name of the transfer to find
     */
    public RowHandle lookupByName(String name) {
        FileDescriptor key = new FileDescriptor(-1L, name);

        return new RowHandle(findRow(key));
    }

    /**
     * Adds a row to the table model.
     *
     * @param row TransferRow that needs to be added
     */
    public AddResult addRow(TransferRow row) {
        TransferRow existing = findRow(new FileDescriptor(row.getSize(), row.getTask().getName()));

        boolean enableStart = false;

        if (existing == null) {
            rows.addEntry(row);
            renderer.addRow(row);
            fireTableDataChanged();

            enableStart = true;
        } else {
            enableStart = row.getTask().isFinished();

            if (enableStart) {
                row.getTask().skip();
                enableStart = false;
            }
        }

        return new AddResult(enableStart, row);
    }

    /**
     * Removes a row from the table model.
     *
     * @param row TransferRow that needs to be removed
     */
    public void removeRow(TransferRow row) {
        RowStore store = renderer.getRowStore();

        store.removeRow(row);
        row.getTask().getTracker().close();
        rows.removeEntry(row);
        fireTableDataChanged();
    }

    /**
     * Removes a row from the table model.
     *
     * @param key FileDescriptor key that needs to be removed
     */
    public void removeRowByKey(FileDescriptor key) {
        TransferRow row = findRowByKey(key);

        if (row == null) {
            return;
        }

        RowStore store = renderer.getRowStore();

        store.removeRow(row);
        row.getTask().getTracker().close();
        rows.removeEntry(row);
        fireTableDataChanged();
    }

    /**
     * Finds a row based upon the given FileDescriptor.
     *
     * @param key FileDescriptor
     */
    public TransferRow findRow(FileDescriptor key) {
        TransferRow ret = null;

        for (Iterator<TransferRow> iter = rows.entryIterator(); iter.hasNext();) {
            TransferRow row = iter.next();

            if (key.isSameFile(row)) {
                ret = row;
                break;
            }
        }

        return ret;
    }

    /**
     * Finds a row based upon the given FileDescriptor key.
     *
     * @param key FileDescriptor
     */
    public TransferRow findRowByKey(FileDescriptor key) {
        TransferRow ret = null;

        for (Iterator<TransferRow> iter = rows.entryIterator(); iter.hasNext();) {
            TransferRow row = iter.next();

            if (key.hasSameName(row)) {
                ret = row;
                break;
            }
        }

        return ret;
    }

    /**
     * Updates a row in the table model based upon
     * a given RowUpdate.
     *
     * @param update RowUpdate
     */
    public void updateRow(RowUpdate update) {
        TransferRow row = findRowByKey(update.getEntry());

        if (row == null) {
            return;
        }

        Transfer transfer = row.getTask();

        transfer.setProgress(update.getPercent());
        transfer.addTransferredBytes(update.getDone());
        transfer.addRemainingBytes(update.getTotal());

        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.entryCount();
    }

    public Object getValueAt(int row, int column) {
        Object ret = null;

        if (row < getRowCount()) {
            ret = getRow(row);
        }

        return ret;
    }

    /** Keys of the column titles */
    private static final String [] strings = new String [] {
        ("").intern(),
        ("").intern(),
        ("").intern(),
    };

}
