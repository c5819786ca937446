/*
 * Checks how AppContext picks a session from a site's protocol, which the site helper fills with
 * the name of a factory class in this package. The HTTP, HTTPS and both SFTP factories give
 * sessions. The FTP, FTPS and WebDAV factories fail with the licence checker's log as the root
 * cause, and a blank protocol fails too. A second test opens an SFTP session against a local SSH
 * server on port 2222 and is skipped when none answers.
 */
package com.elrorio.ftpapplet.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.SecureFileTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.util.LicenseChecker;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppContextTest {

    @BeforeAll
    static void controller() {
        // Built once before any test and not kept.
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
        // The refusals below rely on this check failing.
        assertFalse(checker.isValid());
        for (String protocol : new String[]{"Ftp", "Ftps", "FtpsImplicit", "WebDav"}) {
            Throwable refusal = assertThrows(TransferException.class, () -> AppContext.createTransfer(site(protocol, 21)));
            // Walks the cause chain to its root, whose message must equal the checker's log.
            while (refusal.getCause() != null) {
                refusal = refusal.getCause();
            }
            // The protocol name labels the case that failed.
            assertEquals(checker.getLog(), refusal.getMessage(), protocol);
        }
        // the blank protocol of a site made in the editor has no session
        ConnectionSettings blank = site("Ftp", 21);
        blank.setProtocol("");
        // An empty protocol gives a TransferException and no session.
        assertThrows(TransferException.class, () -> AppContext.createTransfer(blank));
    }

    @Test
    void sftpSessionStopsInTheSshLayer() throws Exception {
        assumeTrue(reachable(2222), "no sshd on 127.0.0.1:2222 (src/test/resources/sshd/start.sh)");
        FileTransfer session = AppContext.createTransfer(site("NullHostKeySftp", 2222));
        // Opening fails with FileTransferException, and the session is not marked aborted.
        assertThrows(FileTransferException.class, session::open);
        assertFalse(session.isAborted());
    }

    private static ConnectionSettings site(String protocol, int port) {
        ConnectionSettings site = new ConnectionSettings();
        // For "Sftp" this gives com.elrorio.ftpapplet.transfer.SftpTransferFactory.
        site.setProtocol(AppContext.class.getPackage().getName() + '.' + protocol + "TransferFactory");
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUsername("user");
        site.setPassword("password");
        return site;
    }

    private static boolean reachable(int port) {
        try (Socket socket = new Socket()) {
            // The attempt times out after 500 ms, and any exception counts as unreachable.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
