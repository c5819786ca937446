/*
 * Runs the FTP client RemoteFolder against a loopback server; the session helper probes the port
 * first and skips the test if nothing listens. Tests work in a fresh, uniquely named directory
 * under /pub. They cover storing, appending, listing, sizes, partial retrieval, renaming, file
 * dates and deletion in passive and active mode, and a session over implicit TLS. They also cover
 * refused logins and closed ports, and a FolderSynchronizer copying a tree between two sessions.
 * Listener proxies record event class names so the tests can check which events fired.
 */
package com.elrorio.inet.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.FactVisitor;
import com.elrorio.inet.listing.TransferListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.junit.jupiter.api.Test;

/**
 * The FTP engine against Debian's vsftpd on loopback, as
 * src/test/resources/ftp/start-vsftpd.sh starts it: anonymous, writable /pub,
 * plain and explicit TLS on 2121, implicit TLS on 2990.
 */
class RemoteFolderTest {

    /**
     * 13 bytes, the content behind every size and offset below.
     */
    private static final byte[] DATA = "hello, world\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * The probe socket is closed again at once. A failed probe turns into a skipped test through
     * assumeTrue(false).
     */
    private static RemoteFolder session(int port, boolean secure, int mode) {
        try (Socket probe = new Socket("127.0.0.1", port)) {
            assumeTrue(probe.isConnected());
        } catch (IOException e) {
            assumeTrue(false, "no vsftpd on 127.0.0.1:" + port);
        }
        RemoteFolder session = new RemoteFolder();
        session.setHost("127.0.0.1");
        session.setPort(port);
        session.setUser("anonymous");
        session.setPassword("test@");
        session.setSecure(secure);
        session.setMode(mode);
        session.setTimeout(5000);
        return session;
    }

    private static String newDir(RemoteFolder session, String prefix) throws ClientException {
        // The nanoTime suffix keeps runs from colliding in the shared /pub.
        String dir = prefix + System.nanoTime();
        session.changeDirectory("/pub");
        session.makeDirectory(dir);
        session.changeDirectory(dir);
        return dir;
    }

    /** A listener of the given type that notes the class name of every event it gets. */
    private static <T> T recorder(Class<T> type, List<String> events) {
        // Every call to the proxy adds the simple class name of its first argument.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
            (proxy, method, args) -> events.add(args[0].getClass().getSimpleName())));
    }

    @Test
    void plainSessionInPassiveAndActiveMode() throws Exception {
        // The same sequence runs once in passive and once in active mode.
        for (boolean passive : new boolean[]{true, false}) {
            RemoteFolder session = session(2121, false, 0);
            session.setPassiveMode(passive);
            List<String> kinds = new ArrayList<>();
            session.addListener(recorder(FactVisitor.class, kinds));
            session.connect();
            assertTrue(session.isLoggedIn());
            String dir = newDir(session, "t");
            assertEquals("/pub/" + dir, session.getPwd());
            // Stores "hello": the first 5 bytes, at offset 0.
            session.storeStream(new ByteArrayInputStream(DATA, 0, 5), "a.txt", false, 0, 5, false);
            // a marked buffered stream skips no further than its buffer at a time
            BufferedInputStream rest = new BufferedInputStream(new ByteArrayInputStream(DATA), 2);
            rest.mark(0);
            // Offset 5 resumes after "hello". The stream holds all 13 bytes, so the first 5 must
            // be skipped before sending, which the later content checks depend on.
            session.storeStream(rest, "a.txt", false, 5, DATA.length, false);
            // Append mode adds "!" at the end, giving 14 bytes.
            OutputStream append = session.openStoreStream("a.txt", true, 0);
            append.write('!');
            append.close();
            // Completes the transfer opened by openStoreStream, after its stream is closed, before
            // the next command.
            session.completeTransfer();
            Vector entries = session.listFiles("");
            assertEquals(1, entries.size());
            assertEquals("a.txt", ((DirectoryEntry) entries.get(0)).getFilename());
            assertEquals(DATA.length + 1, session.getFileSize("a.txt"));
            ByteArrayOutputStream tail = new ByteArrayOutputStream();
            // From offset 7 of "hello, world\n!" the rest is "world\n!".
            session.retrieveStream(tail, "a.txt", 7);
            assertEquals("world\n!", tail.toString("US-ASCII"));
            session.renameFile("a.txt", "b.txt");
            assertEquals("hello, world\n!", session.getFileContent("b.txt"));
            // The millisecond part is zero, so equality does not depend on sub-second precision.
            Date date = new Date(1577934245000L);
            session.setFileDate("b.txt", date);
            assertEquals(date, session.getFileDate("b.txt"));
            assertThrows(ClientException.class, () -> session.getFileSize("missing.txt"));
            session.setFileTypeCode(1);
            // ascii mode reads the line separator from a blank hidden property name
            assertThrows(NullPointerException.class, () -> session.getFileContent("b.txt"));
            session.changeToParent();
            // b.txt is still inside, so the directory can only go if the true flag deletes its
            // contents as well.
            session.deleteDirectory(dir, true);
            assertFalse(session.listNames("").contains(dir));
            // Every listed event kind must have been seen at least once during the session.
            assertTrue(kinds.containsAll(List.of("ValueNode", "LabelNode", "EntryListEvent", "ItemInfo",
                "FromToNode")), kinds.toString());
            session.disconnect();
            assertFalse(session.isConnected());
        }
    }

    @Test
    void tlsSessions() throws Exception {
        // The previous default is restored in the finally block so other tests keep their context.
        SSLContext previous = SSLContext.getDefault();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // The proxy returns an empty issuer list for calls with no arguments and null for the
        // check methods, which therefore return without throwing and accept any chain.
        trustAll.init(null, new TrustManager[]{(TrustManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{X509TrustManager.class}, (proxy, method, args) -> args == null ? new X509Certificate[0] : null)},
            null);
        SSLContext.setDefault(trustAll);
        try {
            RemoteFolder session = session(2990, true, 2);
            session.connect();
            assertTrue(session.isAuthenticated());
            newDir(session, "s");
            session.storeStream(new ByteArrayInputStream(DATA), "a.txt", false, 0, DATA.length, false);
            assertEquals(1, session.listFiles("").size());
            assertEquals(new String(DATA, StandardCharsets.US_ASCII), session.getFileContent("a.txt"));
            session.disconnect();
            // explicit TLS stops at the AUTH command, a blank hidden string the server leaves unanswered
            for (int mode = 0; mode < 2; mode++) {
                RemoteFolder explicit = session(2121, true, mode);
                // A 1-second read timeout bounds the wait for the reply that never comes.
                explicit.setReadTimeout(1000);
                assertThrows(ClientException.class, explicit::connect);
            }
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    @Test
    void refusalsAndLostServers() throws Exception {
        RemoteFolder session = session(2121, false, 0);
        session.setUser("nobody");
        // The user "nobody" is refused, so connect throws and no login state remains.
        assertThrows(ClientException.class, session::connect);
        assertFalse(session.isLoggedIn());
        // Binding port 0 yields a free port; closing it leaves nothing listening there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        session.setPort(closed.getLocalPort());
        assertThrows(ClientException.class, session::connect);
        // With no connection, getPwd is expected to throw rather than return a stale path.
        assertThrows(ClientException.class, session::getPwd);
    }

    @Test
    void synchronizeCopiesTheTreeAndStopsAtTheBlankTransferCommands() throws Exception {
        RemoteFolder source = session(2121, false, 0);
        RemoteFolder target = session(2121, false, 0);
        // The 1-second read timeout bounds the stop during transferFile.
        source.setReadTimeout(1000);
        source.connect();
        target.connect();
        String from = newDir(source, "src");
        source.makeDirectory("a");
        source.makeDirectory("a/b");
        String to = newDir(target, "dst");
        source.changeDirectory("/pub");
        FolderSynchronizer synchronizer = new FolderSynchronizer();
        List<String> events = new ArrayList<>();
        synchronizer.addListener(recorder(TransferListener.class, events));
        // The source sits in /pub and the target in its new directory, so the tree lands under
        // /pub/to/from.
        synchronizer.synchronize(source, target, from);
        target.changeDirectory("/pub/" + to + "/" + from + "/a");
        // Only the directory structure a/b is copied.
        assertEquals(List.of("b"), List.copyOf(target.listNames("")));
        source.changeDirectory(from);
        source.storeStream(new ByteArrayInputStream(DATA), "f.txt", false, 0, DATA.length, false);
        assertThrows(ClientException.class, () -> synchronizer.transferFile(source, target, "f.txt"));
        // The failed transfer must not have reported any transfer event.
        assertTrue(events.isEmpty());
    }
}
