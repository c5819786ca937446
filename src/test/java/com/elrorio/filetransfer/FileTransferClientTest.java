/*
 * Runs a FileTransferClient against an in-process TransferServer rooted in a temporary directory.
 * A listener proxy records the name of each callback it receives. The tests cover uploads and
 * remote folder operations with the events they fire, resuming a cut upload, the operations that
 * stopsWhereAHiddenStringIsBlank expects to fail, tunnelling through an HTTP CONNECT proxy, and
 * the sorting and filtering of listing entries.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.transfer.TransferServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileTransferClientTest {

    private File root;
    private File local;
    private TransferServer server;
    private FileTransferClient client;
    /**
     * Callback names in the order received; JUnit creates a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        root = Files.createTempDirectory("server").toFile();
        local = Files.createTempDirectory("local").toFile();
        server = new TransferServer(root, "anna", "pw", null);
        client = new FileTransferClient("localhost", server.getPort(), "anna", "pw");
        client.setLocalDirectory(local);
        // Calls declared on Object get the proxy's identity hash; every listener call is recorded
        // by name and returns null.
        client.addListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FileTransferListener.class},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? (Object) System.identityHashCode(proxy)
                        : (Object) (events.add(method.getName()) ? null : null)));
    }

    @AfterEach
    void stop() {
        client.reset();
        server.close();
    }

    private File write(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable: a given size always yields
        // the same bytes.
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    private byte[] fetch(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.downloadToStream(out, name);
        return out.toByteArray();
    }

    @Test
    void movesFilesAndFoldersThroughTheEngineFiringAnEventForEach() throws Exception {
        client.open();
        File folder = new File(local, "folder");
        folder.mkdir();
        write(folder, "a.bin", 5000);
        write(folder, "b.bin", 7000);
        client.deleteLocal(folder);
        // Expects the server root to hold both files of the local folder once deleteLocal has run
        // on it.
        assertEquals(2, Files.walk(root.toPath()).filter(Files::isRegularFile).count());
        File file = write(local, "notes.txt", 200000);
        client.uploadAs(file, "notes.txt");
        assertTrue(client.uploadFile(file, "notes.txt"));
        // Expects getCreationTime to return the uploaded file's length, 200000.
        assertEquals(file.length(), client.getCreationTime("notes.txt"));
        client.setTransferRule(FileTransferClient.MAX_FILE_SIZE, ".txt");
        client.uploadAs(file, "notes.txt");
        assertTrue(client.uploadFile(file, "notes.txt"));
        client.makeDirectory("docs");
        client.changeDirectory("docs");
        client.renameFile("notes.txt", "renamed.txt");
        client.removeFile("renamed.txt");
        client.deleteFile("docs");
        assertEquals(3, root.list().length);
        // Progress events must appear at least once; removing them all leaves a list that can be
        // compared exactly.
        assertTrue(events.removeIf("progress"::equals));
        // The last five names line up with makeDirectory, changeDirectory, renameFile, removeFile
        // and deleteFile("docs"), in that order.
        assertEquals(List.of("connected", "changeDir", "createDir", "changeDir", "upload", "upload", "changeDir", "changeDir",
                "upload", "upload", "createDir", "changeDir", "renameFile", "deleteFile", "deleteDir"), events);
    }

    @Test
    void resumesAnUploadFromTheBytesTheServerHas() throws Exception {
        client.open();
        File file = write(local, "big.bin", 300000);
        client.uploadAs(file, "big.bin");
        File remote = root.listFiles()[0];
        try (RandomAccessFile cut = new RandomAccessFile(remote, "rw")) {
            cut.setLength(100000);
        }
        // Resumes from byte 100000, the length the server copy was cut to; the remaining 200000
        // bytes must make it equal to the local file.
        client.uploadAsWithSize(file, "big.bin", 100000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(remote.toPath()));
    }

    @Test
    void stopsWhereAHiddenStringIsBlank() throws Exception {
        client.open();
        File file = write(local, "f", 3000);
        client.uploadAs(file, "f");
        client.uploadAs(file, "notes.txt");
        // a name of one character is the only one the blank path separator leaves whole
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch("f"));
        assertThrows(FileTransferException.class, () -> fetch("notes.txt"));
        // blank listing pattern: nothing is listed
        assertFalse(client.listDirectory().hasMoreElements());
        // blank file mode of RandomAccessFileOutput: no download to a local file
        assertInstanceOf(IllegalArgumentException.class, assertThrows(FileTransferException.class, () -> client.downloadFile("f")).getCause());
        // blank TLS protocol name: no secured session
        FileTransferClient secure = new FileTransferClient("localhost", server.getPort(), "anna", "pw", SecurityMode.SECOND);
        // The NoSuchAlgorithmException sits two causes deep, under the FileTransferException and
        // the exception that it wraps.
        assertInstanceOf(NoSuchAlgorithmException.class, assertThrows(FileTransferException.class, secure::open).getCause().getCause());
    }

    @Test
    void connectsThroughTheProxyWithItsCredentials() throws Exception {
        // Completed by the tunnel thread with the request header the client sent to the proxy.
        CompletableFuture<String> request = new CompletableFuture<>();
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread tunnel = new Thread(() -> {
                try (Socket in = proxy.accept(); Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
                    StringBuilder head = new StringBuilder();
                    // Reads one byte at a time and stops at the blank line that ends the header,
                    // so no tunnelled byte after it is consumed here.
                    for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.getInputStream().read()) >= 0; )
                        head.append((char) c);
                    request.complete(head.toString());
                    // The 200 reply opens the tunnel; after it, bytes are copied both ways, server
                    // to client on a second thread and client to server on this one.
                    in.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                    new Thread(() -> { try { out.getInputStream().transferTo(in.getOutputStream()); } catch (Exception e) { } }).start();
                    in.getInputStream().transferTo(out.getOutputStream());
                } catch (Exception e) {
                }
            });
            // Daemon, so a tunnel still blocked in a copy does not keep the JVM running.
            tunnel.setDaemon(true);
            tunnel.start();
            // connect and login set the proxy address and the proxy credentials, as the checks on
            // the captured request show; the target is still the server given to the constructor.
            client.connect("127.0.0.1", proxy.getLocalPort());
            client.login("porter", "gate");
            client.open();
            File file = write(local, "p", 5000);
            client.uploadAs(file, "p");
            assertArrayEquals(Files.readAllBytes(file.toPath()), fetch("p"));
            // The CONNECT line names the constructor's host and port, not the proxy's.
            assertTrue(request.getNow("").startsWith("CONNECT localhost:" + server.getPort()));
            // Basic credentials are the Base64 encoding of user, colon and password.
            assertTrue(request.getNow("").contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("porter:gate".getBytes())));
        }
    }

    @Test
    void sortsUndatedEntriesFirstAndFiltersFolders() {
        FileTransferEntry folder = new FileTransferEntry("a", "", true, false, 0, null, true, true);
        FileTransferEntry file = new FileTransferEntry("b", "", false, false, 0, new Date(), true, true);
        List<FileTransferEntry> entries = new ArrayList<>(List.of(file, folder));
        entries.sort(new DateComparator());
        // The comparator puts the undated folder before the dated file, even though the file was
        // added first.
        assertEquals(List.of(folder, file), entries);
        assertTrue(FileTransferEntry.DIRECTORIES.accept(folder));
        assertFalse(FileTransferEntry.DIRECTORIES.accept(file));
    }
}
