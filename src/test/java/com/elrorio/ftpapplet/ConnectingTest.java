package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.transfer.AppContext;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

/** Connecting to a site through the controller, and the remote pane it fills. */
class ConnectingTest {

    private FtpController controller = new FtpController();

    @Test
    void connectsListsMakesEntersRenamesAndDisconnects() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assumeTrue(reachable(4568), "no s3rver on 127.0.0.1:4568 (src/test/resources/s3/start-s3rver.sh)");
        TreeListPane pane = new TreeListPane(controller, new Translator(null, controller, true));
        JTextField path = new JTextField();
        controller.setPathField(path, true);
        ConnectionSettings site = site("Http", 4568, "S3RVER");
        controller.setSettingsModel(site);
        DialogValues.apply(controller.getQuickConnect());
        controller.processPendingTransfer();
        assertTrue(controller.isConnected());

        String bucket = "c" + System.nanoTime();
        controller.openRemoteDirectory(bucket);
        assertTrue(rows(pane, controller.startRemoteListing()).contains(bucket));
        controller.getTransfer().changeDirectory("/" + bucket + "/");
        controller.openRemoteDirectory("a");
        joinListings();
        // a folder is every key under its name
        controller.renameRemoteFile("a", "b", null);
        assertEquals(List.of("", "b"), rows(pane, controller.startRemoteListing()));
        assertEquals("/" + bucket + "/", path.getText());

        // the parent entry leads back to the buckets
        controller.changeRemoteDirectory(DirectoryLoader.parentName);
        assertTrue(rows(pane, controller.startRemoteListing()).contains(bucket));
        joinListings();
        controller.disconnect();
        assertFalse(controller.isConnected());
        assertEquals(List.of(), rows(pane, controller.startRemoteListing()));
    }

    @Test
    void aSiteThatCannotConnectLeavesNoSession() throws Exception {
        assumeTrue(reachable(4568), "no s3rver on 127.0.0.1:4568 (src/test/resources/s3/start-s3rver.sh)");
        controller.setSettingsModel(site("Http", 4568, "wrong"));
        DialogValues.apply(controller.getQuickConnect());
        assertThrows(FileTransferException.class, controller::processPendingTransfer);
        assertFalse(controller.isConnected());
        assumeTrue(reachable(2222), "no sshd on 127.0.0.1:2222 (src/test/resources/sshd/start.sh)");
        controller.setSettingsModel(site("NullHostKeySftp", 2222, "user"));
        DialogValues.apply(controller.getQuickConnect());
        assertThrows(FileTransferException.class, controller::processPendingTransfer);
        assertFalse(controller.isConnected());
        assertFalse(controller.retryTransfer());
    }

    /** Waits for the listings that changing or making a folder started. */
    private static void joinListings() throws InterruptedException {
        for (Thread listing : Thread.getAllStackTraces().keySet()) {
            if (listing instanceof LISThread) {
                listing.join();
            }
        }
    }

    private static List<String> rows(TreeListPane pane, LISThread listing) throws Exception {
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
        site.setProtocol(AppContext.class.getPackage().getName() + '.' + protocol + "TransferFactory");
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUsername(user);
        site.setPassword(user);
        return site;
    }

    private static boolean reachable(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
