/*
 * Checks the transfer panel's two popup menus. The log menu copies the log to the system clipboard
 * and clears it, and the row menu starts a transfer and reloads the table. The panel's split pane
 * holds the table on top and the log below, each reached through its scroll pane.
 */
package com.elrorio.ftpapplet.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.LocalTransferQueue;
import com.elrorio.ftpapplet.RemoteLocation;
import com.elrorio.ftpapplet.Translator;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The popup menus of the transfer panel: its log and its rows. */
class TransferPanelTest {

    @Test
    void logCopiesAndClearsAndTheRowPopupStartsAndReloads() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        FtpController controller = new FtpController();
        controller.setTranslator(new Translator(null, controller, true));
        TransferPanel panel = new TransferPanel(controller);
        controller.setTransferPanel(panel);
        JSplitPane split = (JSplitPane) panel.getComponent(0);
        JTable table = (JTable) ((JScrollPane) split.getTopComponent()).getViewport().getView();
        JTextArea log = (JTextArea) ((JScrollPane) split.getBottomComponent()).getViewport().getView();

        controller.logMessage("first line");
        // The log line is appended on the event thread, so this empty task waits for it.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("first line\n", log.getText());
        // Item 0 of the log popup copies the text, and item 1 clears it.
        click(TransferPanel.getPopupMenu(panel), 0);
        assertEquals("first line\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        click(TransferPanel.getPopupMenu(panel), 1);
        assertEquals("", log.getText());

        // started from its row, a transfer whose site gives no session leaves its queue free
        RemoteLocation location = new RemoteLocation();
        location.setFile(new File("up.txt"));
        LocalTransferQueue queue = new LocalTransferQueue();
        Transfer transfer = new LocalTransferTask(location, false, new TextAreaPrintStream(), controller, queue);
        // A newly added transfer reports that it should start.
        assertTrue(panel.addTransfer(transfer).shouldStart());
        TransferPopupMenu menu = new TransferPopupMenu((TransferTableModel) table.getModel(), controller);
        menu.setTransfer(transfer);
        click(menu, 0);
        // Polls at most 100 times at 50 ms, about five seconds, for the queue to become free.
        for (int i = 0; i < 100 && queue.isBusy(); i++) {
            Thread.sleep(50);
        }
        assertFalse(queue.isBusy());
        // reload cancels what has not ended and empties the table
        click(menu, 3);
        assertTrue(transfer.isCancelled());
        assertEquals(0, table.getRowCount());
    }

    private static void click(javax.swing.JPopupMenu menu, int item) {
        ((AbstractButton) menu.getComponent(item)).doClick();
    }
}
