/*
 * Runs uploads and downloads through the controller against a local object store on port 4568,
 * using a real local pane, remote pane and transfer panel. The test is skipped without a display
 * or when nothing answers on that port. It uploads a folder and a 300000-byte file into a fresh
 * bucket, downloads them into another folder, and repeats both with resume on. It then starts a
 * transfer of an object that does not exist. Completion is awaited by joining worker, listing and
 * loader threads by class and then draining the event queue, and assertRowEnds checks each
 * finished row.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.table.TransferPanel;
import com.elrorio.ftpapplet.table.TransferRow;
import com.elrorio.ftpapplet.transfer.HttpTransferFactory;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Uploads and downloads queued through the worker threads to an S3 session, as the transfer table shows them. */
class TransferQueueTest {

    @TempDir
    Path tmp;

    /**
     * Set by the test and read by assertRowEnds and render.
     */
    private JTable table;

    @Test
    void theToolbarsUploadAndDownloadMoveALargeFileAndAFolderAndTheRowsShowProgressAndEnd() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assumeTrue(reachable(4568), "no s3rver on 127.0.0.1:4568 (src/test/resources/s3/start-s3rver.sh)");
        FtpController controller = new FtpController();
        controller.setSettingsStore(new SettingsStore(new java.util.Hashtable()));
        // Resume stays on for every transfer here, which matters for the second round.
        controller.setResumeEnabled(true);
        Translator translator = new Translator(null, controller, true);
        controller.setTranslator(translator);
        controller.setPathField(new JTextField(), true);
        TransferPanel panel = new TransferPanel(controller);
        controller.setTransferPanel(panel);
        // The panel's first child is a split pane, and its top scroll pane holds the transfer
        // table.
        table = (JTable) ((JScrollPane) ((JSplitPane) panel.getComponent(0)).getTopComponent())
                .getViewport().getView();
        FileTablePanel local = new FileTablePanel(controller, translator);
        TreeListPane remote = new TreeListPane(controller, translator);
        ConnectionSettings site = new ConnectionSettings();
        // The protocol field holds a factory class name, here the HTTP one.
        site.setProtocol(HttpTransferFactory.class.getName());
        site.setHost("127.0.0.1");
        site.setPort(4568);
        site.setUsername("S3RVER");
        site.setPassword("S3RVER");
        controller.setSettingsModel(site);
        // The session is created from the settings and then opened; getTransfer returns it for the
        // direct calls below.
        controller.createSession(site);
        controller.openSession();
        FileTransfer session = controller.getTransfer();
        // The nanosecond time gives the bucket a new name on each run.
        String bucket = "l" + System.nanoTime();
        session.makeDirectory(bucket);
        session.changeDirectory(bucket);

        byte[] large = new byte[300000];
        // Seed 1 gives the same bytes on every run, and the download is compared with them byte
        // for byte.
        new java.util.Random(1).nextBytes(large);
        // Returns the path up/dir/sub, so up.resolve("b.txt") below lands in that subfolder, not
        // in up.
        Path up = Files.createDirectories(tmp.resolve("up/dir/sub"));
        File largeFile = Files.write(tmp.resolve("up/large.bin"), large).toFile();
        Files.writeString(tmp.resolve("up/dir/a.txt"), "a");
        Files.writeString(up.resolve("b.txt"), "b");
        controller.navigateLocalDirectory(tmp.resolve("up").toFile());
        // Waits until the loader has filled the table before any rows are selected.
        join(DirectoryLoader.class);
        SwingUtilities.invokeAndWait(() -> local.getTable().setRowSelectionInterval(1, 2)); // dir, large.bin
        controller.uploadSelected();
        // The worker is joined first, and then the listing thread it starts.
        join(FileTransferWorker.class);
        join(ListingThread.class); // the worker lists the remote folder again as it ends
        assertRowEnds();
        session.uploadWithSize(largeFile, 2); // an object cannot be written from an offset on: it goes up whole

        // The remote listing is joined directly through the thread it returns.
        controller.startRemoteListing().join();
        // Remote rows 1 and 2 are expected to be dir and large.bin, matching the file checks
        // below.
        SwingUtilities.invokeAndWait(() -> TreeListPane.getListTable(remote).setRowSelectionInterval(1, 2));
        File down = Files.createDirectory(tmp.resolve("down")).toFile();
        controller.navigateLocalDirectory(down);
        join(DirectoryLoader.class);
        controller.downloadSelectedFiles();
        // Downloads run on TransferThread, whereas uploads ran on FileTransferWorker.
        join(TransferThread.class);
        join(DirectoryLoader.class); // and the download lists the local folder again
        assertRowEnds();
        assertArrayEquals(large, Files.readAllBytes(tmp.resolve("down/large.bin")));
        assertEquals("a", Files.readString(tmp.resolve("down/dir/a.txt")));
        // The nested folder comes down together with its own subfolder.
        assertEquals("b", Files.readString(tmp.resolve("down/dir/sub/b.txt")));

        // sent again and fetched again with resume on: both are already whole, and their rows end
        controller.navigateLocalDirectory(tmp.resolve("up").toFile());
        join(DirectoryLoader.class);
        // Row 2 is large.bin, so only the file goes up again.
        SwingUtilities.invokeAndWait(() -> local.getTable().setRowSelectionInterval(2, 2));
        controller.uploadSelected();
        join(FileTransferWorker.class);
        join(ListingThread.class); // the worker lists the remote folder again as it ends
        assertRowEnds();
        controller.navigateLocalDirectory(down);
        join(DirectoryLoader.class);
        SwingUtilities.invokeAndWait(() -> TreeListPane.getListTable(remote).setRowSelectionInterval(2, 2));
        controller.downloadSelectedFiles();
        join(TransferThread.class);
        join(DirectoryLoader.class); // and the download lists the local folder again
        assertRowEnds();
        // The file is still byte for byte the same after the second download.
        assertArrayEquals(large, Files.readAllBytes(tmp.resolve("down/large.bin")));

        // the object that is not there ends with an error, which stays in its row
        TransferThread missing = new TransferThread(session, controller, new Vector(Arrays.asList(
                new FileTransferEntry("missing.txt", null, false, false, 1, null, true, true))));
        missing.setFiles(down, session.getLocalDirectory());
        missing.start();
        // Polled every 50 ms, with no time limit, until isRunning turns false.
        while (missing.isRunning()) {
            Thread.sleep(50);
        }
        // Drains the row updates the thread queued before the table is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("missing.txt", ((TransferRow) table.getValueAt(0, 0)).getTask().getName());
        // Column 2 of the failed row is drawn in red.
        assertEquals(Color.RED, render(2).getForeground());
        // The earlier finished rows were drawn and so removed, leaving only the failed row.
        assertEquals(1, table.getRowCount());

        // a cancelled session writes nothing
        session.flushBuffers();
        // After flushBuffers, uploadAs throws instead of writing.
        assertThrows(FileTransferException.class, () -> session.uploadAs(largeFile, "c.bin"));
        session.skipEntry();
        // deleting empties the bucket, then removes it
        session.removeFile("large.bin");
        session.setReadOnly("dir", true);
        assertFalse(session.listDirectory().hasMoreElements());
        session.goUp();
        session.deleteFile(bucket);
    }

    /**
     * Joins every live thread of the type in one snapshot; threads they start later are not waited
     * for, so the callers join listing and loader threads separately.
     */
    private static void join(Class<?> type) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(thread)) {
                thread.join();
            }
        }
    }

    private void assertRowEnds() throws Exception {
        // Flushes the event queue so the final row updates are in the table.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(100, ((TransferRow) table.getValueAt(0, 0)).getTask().getPercent());
        int rows = table.getRowCount();
        // Drawing the finished row's status cell removes that row, so the count checked next is
        // one lower.
        render(2);
        assertEquals(rows - 1, table.getRowCount());
    }

    private JLabel render(int column) {
        // Uses the default renderer with the cell's value, unselected and unfocused, at row 0; the
        // cast expects a JLabel.
        return (JLabel) table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table,
                table.getValueAt(0, column), false, false, 0, column);
    }

    private static boolean reachable(int port) {
        // The connect attempt times out after 500 ms, any failure reads as unreachable, and the
        // socket is closed either way.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
