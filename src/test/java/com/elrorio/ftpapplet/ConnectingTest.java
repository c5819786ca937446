/*
 * Drives FtpController against live servers and checks the remote pane it fills. Two tests need an
 * outside server on loopback port 4568, and one of them also one on port 2222; each is skipped
 * through assumptions when its port does not answer. The third runs an in-process TransferServer
 * in a temporary folder. Sessions are opened from a site's settings, and the pane's rows are read
 * after each listing thread ends. Failed logins must leave no session.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.transfer.AppContext;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.inet.transfer.TransferServer;

/** Connecting to a site through the controller, and the remote pane it fills. */
class ConnectingTest {

    /**
     * JUnit creates a test instance per method, so each test gets a fresh controller.
     */
    private FtpController controller = new FtpController();

    @Test
    void connectsListsMakesEntersRenamesAndDisconnects() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Skipped rather than failed when nothing accepts a connection on port 4568.
        assumeTrue(reachable(4568), "no s3rver on 127.0.0.1:4568 (src/test/resources/s3/start-s3rver.sh)");
        TreeListPane pane = new TreeListPane(controller, new Translator(null, controller, true));
        JTextField path = new JTextField();
        controller.setPathField(path, true);
        ConnectionSettings site = site("Http", 4568, "S3RVER");
        controller.setSettingsModel(site);
        DialogValues.apply(controller.getQuickConnect());
        controller.openSession();
        assertTrue(controller.isConnected());

        // Made unique by the nanosecond clock, so each run creates a folder no earlier run made.
        String bucket = "c" + System.nanoTime();
        controller.makeRemoteDirectory(bucket);
        assertTrue(rows(pane, controller.startRemoteListing()).contains(bucket));
        // Changes folder on the transfer itself, with leading and trailing slashes; the path field
        // later shows the same form.
        controller.getTransfer().changeDirectory("/" + bucket + "/");
        controller.makeRemoteDirectory("a");
        // Joins the listings still running from the folder changes before the rename is checked.
        joinListings();
        // a folder is every key under its name
        controller.renameRemoteFile("a", "b", null);
        // The first row is the parent entry, listed with an empty name, and only b follows it.
        assertEquals(List.of("", "b"), rows(pane, controller.startRemoteListing()));
        assertEquals("/" + bucket + "/", path.getText());

        // the parent entry leads back to the buckets
        controller.changeRemoteDirectory(DirectoryLoader.parentName);
        assertTrue(rows(pane, controller.startRemoteListing()).contains(bucket));
        joinListings();
        controller.disconnect();
        assertFalse(controller.isConnected());
        // After disconnect, a listing still runs to completion and leaves the pane with no rows.
        assertEquals(List.of(), rows(pane, controller.startRemoteListing()));
    }

    @Test
    void aSiteThatCannotConnectLeavesNoSession() throws Exception {
        assumeTrue(reachable(4568), "no s3rver on 127.0.0.1:4568 (src/test/resources/s3/start-s3rver.sh)");
        controller.setSettingsModel(site("Http", 4568, "wrong"));
        DialogValues.apply(controller.getQuickConnect());
        // site() makes the user and password both wrong here, so openSession must throw and leave
        // the controller disconnected.
        assertThrows(FileTransferException.class, controller::openSession);
        assertFalse(controller.isConnected());
        // Skips only the SFTP half, after the first half has already run, when port 2222 does not
        // answer.
        assumeTrue(reachable(2222), "no sshd on 127.0.0.1:2222 (src/test/resources/sshd/start.sh)");
        controller.setSettingsModel(site("NullHostKeySftp", 2222, "user"));
        DialogValues.apply(controller.getQuickConnect());
        assertThrows(FileTransferException.class, controller::openSession);
        assertFalse(controller.isConnected());
        // With no session open, retryTransfer reports false.
        assertFalse(controller.retryTransfer());
    }

    @Test
    void blockProtocolSessionConnectsListsAndMovesAFolderToTheStopsOfItsBlankStrings(@TempDir File tmp) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File root = new File(tmp, "server");
        File down = new File(tmp, "down");
        File folder = new File(tmp, "d");
        new File(folder, "s").mkdirs();
        root.mkdir();
        down.mkdir();
        byte[] f = {1, 2, 3};
        byte[] g = new byte[70000];
        Files.write(new File(folder, "f").toPath(), f);
        // The local folder d holds f with 3 bytes and s/g with 70000 bytes, so one file is nested
        // a level deeper.
        Files.write(new File(folder, "s/g").toPath(), g);
        // User and password are both user, matching what site() sets.
        TransferServer server = new TransferServer(root, "user", "user", null);
        try {
            TreeListPane pane = new TreeListPane(controller, new Translator(null, controller, true));
            ConnectionSettings site = site("LegacyFtp", server.getPort(), "user");
            site.setIdleTimeout(controller.getDefaultReadTimeout()); // the timeouts a new site starts with
            site.setRetryDelay(controller.getDefaultWriteTimeout());
            controller.setSettingsModel(site);
            DialogValues.apply(controller.getQuickConnect());
            controller.openSession();
            assertTrue(controller.isConnected());
            FileTransfer session = controller.getTransfer();
            // the folder goes up whole, but flat: the blank path separator (FileTransferClient.java:77)
            // makes every name absolute (:1535), so the files land at the root beside their folders;
            // names of one character, as it cuts the last character of longer ones (:1560)
            session.uploadWithMode(folder, 0, true, session.getCurrentDirectory());
            assertArrayEquals(f, Files.readAllBytes(new File(root, "f").toPath()));
            assertArrayEquals(g, Files.readAllBytes(new File(root, "g").toPath()));
            assertTrue(new File(root, "d").isDirectory() && new File(root, "s").isDirectory());
            // the blank listing pattern (FileTransferClient.java:635) lists nothing: the pane shows the
            // parent entry alone, and the folder's download finds nothing to bring down (the blank
            // separator leaves its local folder no name of its own: the download folder itself)
            assertEquals(List.of(""), rows(pane, controller.startRemoteListing()));
            session.setLocalDirectory(down);
            session.setPermissionBits("d", 0, true);
            assertEquals(0, down.list().length);
            controller.disconnect();

            site.setPassword("wrong");
            DialogValues.apply(controller.getQuickConnect());
            // The server's reply text comes through as the message of the cause of the thrown
            // FileTransferException.
            assertEquals("Login incorrect", assertThrows(FileTransferException.class, controller::openSession).getCause().getMessage());
            assertFalse(controller.isConnected());
        } finally {
            // Closed in finally so a failed assertion still frees the server's port.
            server.close();
        }
    }

    /** Waits for the listings that changing or making a folder started. */
    private static void joinListings() throws InterruptedException {
        // Scans every live thread in the JVM; a listing that ended before the scan is not found,
        // and join returns at once for one that ends in between.
        for (Thread listing : Thread.getAllStackTraces().keySet()) {
            if (listing instanceof ListingThread) {
                listing.join();
            }
        }
    }

    /**
     * Joins the listing first, then reads the rows on the event thread with invokeAndWait, so any
     * model updates already queued there run before the read; each name comes from column 1 of a
     * row, read as a ListEntry.
     */
    private static List<String> rows(TreeListPane pane, ListingThread listing) throws Exception {
        listing.join();
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < TreeListPane.getListModel(pane).getRowCount(); i++) {
                names.add(((ListEntry) TreeListPane.getListModel(pane).getValueAt(i, 1)).getName());
            }
        });
        return names;
    }

    private static ConnectionSettings site(String protocol, int port, String user) {
        ConnectionSettings site = new ConnectionSettings();
        // The protocol is a factory class name built from AppContext's package, the prefix and
        // TransferFactory; for example, Http gives
        // com.elrorio.ftpapplet.transfer.HttpTransferFactory.
        site.setProtocol(AppContext.class.getPackage().getName() + '.' + protocol + "TransferFactory");
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUsername(user);
        // The user name also serves as the password.
        site.setPassword(user);
        return site;
    }

    private static boolean reachable(int port) {
        try (Socket socket = new Socket()) {
            // A 500 ms connect attempt on loopback; any exception, a refusal or a timeout alike,
            // counts as unreachable.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
