package com.elrorio.ftpapplet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag and drop handler that can be switched on and off. A drop that comes
 * from another component runs {@link #handleAction(JComponent)}.
 */
public abstract class ToggleOption extends TransferHandler {

    protected FtpController app;

    private boolean enabled = true;

    private boolean exporting = false;

    protected ToggleOption(FtpController app) {
        this.app = app;
    }

    public void setValue(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Runs the action of a drop.
     *
     * @param component the component dropped on
     */
    protected abstract void handleAction(JComponent component);

    public int getSourceActions(JComponent component) {
        // While switched off, no drag can start from the component.
        return enabled ? COPY : NONE;
    }

    protected Transferable createTransferable(JComponent component) {
        // Marks a drag started here, so canImport refuses a drop onto this handler's own drag
        // until exportDone clears it.
        exporting = true;
        // A component without a name exports empty text.
        return new StringSelection(component.getName() == null ? "" : component.getName());
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        exporting = false;
    }

    public boolean canImport(JComponent component, DataFlavor[] flavors) {
        return enabled && !exporting;
    }

    public boolean importData(JComponent component, Transferable data) {
        // Checks the switch and the own-drag flag again; the data's flavors are never looked at.
        if (!canImport(component, data.getTransferDataFlavors())) {
            return false;
        }
        handleAction(component);
        return true;
    }
}
