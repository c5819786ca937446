package com.elrorio.ftpapplet.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.SecureFileTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.ftpapplet.AppHostKeyVerifier;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.util.LicenseChecker;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppContextTest {

    @BeforeAll
    static void controller() {
        new FtpController();
    }

    @Test
    void choosesTheSessionBySiteProtocol() throws Exception {
        assertInstanceOf(SecureFileTransfer.class, AppContext.createTransfer(site("Http", 80)));
        assertInstanceOf(SecureFileTransfer.class, AppContext.createTransfer(site("Https", 443)));
        assertInstanceOf(SftpTransfer.class, AppContext.createTransfer(site("Sftp", 22)));
        assertInstanceOf(SftpTransfer.class, AppContext.createTransfer(site("NullHostKeySftp", 22)));
        // the FTP, FTPS and WebDAV sessions end at the licence check of their clients
        LicenseChecker checker = new LicenseChecker();
        assertFalse(checker.isValid());
        for (String protocol : new String[]{"Ftp", "Ftps", "FtpsImplicit", "WebDav"}) {
            Throwable refusal = assertThrows(TransferException.class, () -> AppContext.createTransfer(site(protocol, 21)));
            while (refusal.getCause() != null) {
                refusal = refusal.getCause();
            }
            assertEquals(checker.getLog(), refusal.getMessage(), protocol);
        }
        // the blank protocol of a site made in the editor has no session
        ConnectionSettings blank = site("Ftp", 21);
        blank.setProtocol("");
        assertThrows(TransferException.class, () -> AppContext.createTransfer(blank));
    }

    @Test
    void sftpSessionStopsInTheSshLayer() throws Exception {
        assumeTrue(reachable(2222), "no sshd on 127.0.0.1:2222 (src/test/resources/sshd/start.sh)");
        FileTransfer session = AppContext.createTransfer(site("NullHostKeySftp", 2222));
        assertThrows(FileTransferException.class, session::open);
        assertFalse(session.isAborted());

        ConnectionSettings site = site("Sftp", 2222);
        site.setCertificate("ssh-rsa " + Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}));
        assertTrue(new AppHostKeyVerifier(AppContext.controller, site).verify("h", 22, "ssh-rsa", new byte[]{1, 2, 3}));
    }

    @Test
    void s3SessionListsUploadsDownloadsAndDeletes(@TempDir Path tmp) throws Exception {
        assumeTrue(reachable(4568), "no s3rver on 127.0.0.1:4568 (src/test/resources/s3/start-s3rver.sh)");
        ConnectionSettings site = site("Http", 4568);
        site.setUsername("S3RVER");
        site.setPassword("S3RVER");
        FileTransfer session = AppContext.createTransfer(site);
        session.setLocalDirectory(tmp.toFile());
        session.open();
        String bucket = "b" + System.nanoTime();
        session.makeDirectory(bucket);
        assertTrue(names(session.listDirectory()).contains(bucket));
        session.changeDirectory(bucket);
        assertEquals("/" + bucket + "/", session.getCurrentDirectory());

        File file = tmp.resolve("a.txt").toFile();
        Files.writeString(file.toPath(), "hello");
        // one level only: s3rver 3.7.1 leaves the folders of deeper keys out of a listing
        Files.createDirectories(tmp.resolve("d"));
        Files.writeString(tmp.resolve("d/f.txt"), "deep");
        session.uploadAs(file, "a.txt");
        session.uploadToPath(tmp.resolve("d").toFile(), null);
        assertEquals(Set.of("a.txt", "d"), names(session.listDirectory()));
        assertEquals(5, session.getCreationTime("a.txt"));
        assertEquals(9, session.getFileSize(null));

        assertEquals("hello", Files.readString(session.downloadFileAs("b.txt", "a.txt").toPath()));
        session.setLocalDirectory(Files.createDirectory(tmp.resolve("down")).toFile());
        session.changePermissions("d");
        assertEquals("deep", Files.readString(tmp.resolve("down/d/f.txt")));

        // an object cannot be written from an offset on; a cancelled session transfers nothing
        assertThrows(FileTransferException.class, () -> session.uploadWithSize(file, 2));
        session.flushBuffers();
        assertThrows(FileTransferException.class, () -> session.uploadAs(file, "c.txt"));
        assertTrue(session.canRetry());
        session.skipEntry();

        session.removeFile("a.txt");
        session.setReadOnly("d", true);
        assertFalse(session.listDirectory().hasMoreElements());
        session.goUp();
        session.deleteFile(bucket);
        assertFalse(names(session.listDirectory()).contains(bucket));
        session.reset();
        assertFalse(session.isAborted());
    }

    private static ConnectionSettings site(String protocol, int port) {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppContext.class.getPackage().getName() + '.' + protocol + "TransferFactory");
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUsername("user");
        site.setPassword("password");
        return site;
    }

    private static Set<String> names(Enumeration entries) {
        Set<String> names = new TreeSet<String>();
        while (entries.hasMoreElements()) {
            names.add(((FileTransferEntry) entries.nextElement()).getName());
        }
        return names;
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
