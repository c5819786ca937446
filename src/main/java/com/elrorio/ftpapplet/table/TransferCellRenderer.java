/*
 * Renders each transfer row of a Swing table using per-row components kept in a RowStore: a name
 * label, a progress bar and a status label, picked by column index. The table model creates this
 * renderer with itself and adds or removes rows through it, so the store's components follow the
 * model's rows. Rendering also reads each transfer's LogPanel tracker for progress and speed. When
 * the status column reaches 100 percent, it marks the transfer done, deactivates its tracker and
 * removes the row from the model.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FileInfo;
import com.elrorio.ftpapplet.LogPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransferCellRenderer extends DefaultTableCellRenderer {

    /**
     * Holds the component vector of each row. refresh clears it, so a row must be added again
     * before it can render anything other than this renderer itself.
     */
    private RowStore rowStore;
    private TransferTableModel model;

    /**
     * Constructs a new TransferCellRenderer.
     */
    public TransferCellRenderer(TransferTableModel model) {
        rowStore = new RowStore();
        this.model = model;
    }

    public void removeRow(TransferRow row) {
        rowStore.removeRow(row);
    }

    public void addRow(TransferRow row) {
        rowStore.addRow(row);
    }

    /**
     * Returns the RowStore.
     */
    public RowStore getRowStore() {
        return rowStore;
    }

    /**
     * Refreshes the RowStore.
     */
    public void refresh() {
        getRowStore().clearRows();
    }

    /**
     * Returns the TransferTableModel.
     */
    public TransferTableModel getModel() {
        return model;
    }

    /**
     * Renders the name, progress bar or status of a transfer row;
     * a completed transfer without error is removed from the model.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component output = null;

        if (value == null) {
            return this;
        }

        TransferRow transferRow = (TransferRow)value;
        Transfer transfer = transferRow.getTask();
        RowStore store = getRowStore();

        // A row with no stored components, for example one left over after refresh cleared the
        // store, falls back to the default renderer.
        Vector columns = store.getRow(transferRow);

        if (columns == null) {
            return this;
        }

        if (column == 0) {
            JLabel nameLabel = (JLabel)columns.get(column);
            nameLabel.setText(" " + transfer.getName());

            if (isSelected){
                nameLabel.setForeground(Color.BLUE);
            }
            else{
                nameLabel.setForeground(Color.BLACK);
            }

            output = nameLabel;
        } else if (column == 1) {
            JProgressBar bar = (JProgressBar)columns.get(column);

            if (transfer.isFinished()) {
                return bar;
            }

            LogPanel log = transfer.getTracker();
            JProgressBar logBar = log.getProgressBar();

            // An indeterminate tracker bar has no percentage, so the cell shows a full bar and the
            // tracker is told to finish its indeterminate mode.
            if (logBar.isIndeterminate()) {
                bar.setValue(100);
                log.finishIndeterminate();
            } else {
                bar.setValue(transfer.getPercent());
            }

            output = bar;
        } else if (column == 2) {
            JLabel statusLabel = (JLabel)columns.get(column);

            if (transfer.hasError()) {
                statusLabel.setText(getModel().getContext().localize(
                    TransferCellRenderer.strings[1]));
                statusLabel.setForeground(Color.RED);

                return statusLabel;
            }

            // Finished or cancelled rows keep whatever status text was last set on their label.
            if (transfer.isFinished() || transfer.isCancelled()) {
                return statusLabel;
            }

            LogPanel log = transfer.getTracker();

            if (log.getProgressBar().isIndeterminate()) {
                statusLabel.setText(TransferCellRenderer.strings[2]);

                return statusLabel;
            }

            FileInfo info = log.getTransferInfo(transfer.getPercent());

            // The status text is rewritten only when the tracker reports a speed. Otherwise the
            // previous text stays on the label.
            if (info.getSpeed().length() > 0) {
                statusLabel.setText(new Integer(transfer.getPercent()).toString() +
                    TransferCellRenderer.strings[3] + info.getSpeed() +
                    TransferCellRenderer.strings[0] + info.getTimeLeft());
            }

            // Within this renderer, completion is handled only in the status column. A row is
            // therefore removed only after column 2 has been painted at a percent of 100 or more.
            if (transfer.getPercent() < 100) {
                return statusLabel;
            }

            transfer.setDone(true);
            log.setActive(false);

            if (!transfer.hasError()) {
                model.removeRow(transferRow);
            }

            output = statusLabel;
        }

        return output;
    }

    /** Texts and keys used in the status column */
    private static final String [] strings = new String [] {
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern(),
    };

}
