/*
 * Runs the SFTP client against a real sftp-server process reached over its standard streams
 * instead of an SSH channel. Version negotiation opens two channels and ends with a version 3
 * client. The test then makes a directory, writes a file in two parts, reads part of it back,
 * lists and stats it, renames and removes it, and checks the temporary directory is empty again.
 * The test is skipped where the server binary is not executable.
 */
package com.elrorio.inet.sftp;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.transport.core.Transport;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SftpClientTest {

    /** Debian's openssh-sftp-server speaks SFTP version 3 on its standard input and output. */
    static final String SFTP_SERVER = "/usr/lib/openssh/sftp-server";

    @Test
    void worksWithFilesOnAnSftpServer(@TempDir Path tmp) throws IOException {
        // A one-element array so the anonymous subclass can count its openChannel calls.
        int[] channels = {0};
        // the server answers 3 to INIT 4: the client leaves that channel and speaks version 3 on another
        SftpClient client = new Sftp(new SshParameters("localhost", 22, "u", "p"), new SftpConfiguration()) {
            @Override
            protected Transport openChannel() throws IOException {
                channels[0]++;
                return startServer();
            }
        }.createClient();
        assertInstanceOf(SftpClient3.class, client);
        assertEquals(2, channels[0]);
        // realpath returns the server's absolute form of the temporary directory, which the later
        // paths are built on.
        String dir = client.realpath(tmp.toString()) + "/d";
        SftpFile directory = (SftpFile) client.getFile(dir);
        directory.mkdir();
        SftpFile file = (SftpFile) client.getFile(directory, "a.txt");
        SftpRandomAccessFile out = file.open(OpenMode.CREATE, AccessMode.WRITE);
        out.write("hello ".getBytes(), 0, 6);
        out.close();
        // an upload resumed at the end of what is there
        out = file.open(OpenMode.OPEN, AccessMode.WRITE);
        // Seeking to length() before writing appends, so the second write lands after "hello ".
        out.seek(out.length());
        out.write("world".getBytes(), 0, 5);
        out.close();
        assertEquals("hello world", Files.readString(tmp.resolve("d/a.txt")));

        // a download resumed at an offset
        SftpRandomAccessFile in = file.open(OpenMode.OPEN, AccessMode.READ);
        in.seek(6);
        byte[] buffer = new byte[64];
        // From offset 6 of the 11-byte file one read returns the 5 remaining bytes and the next
        // returns -1.
        assertEquals(5, in.read(buffer, 0, buffer.length));
        assertEquals(-1, in.read(buffer, 0, buffer.length));
        in.close();
        assertEquals("world", new String(buffer, 0, 5));

        RemoteFile[] files = client.list(dir);
        assertEquals(1, files.length);
        assertEquals("a.txt", files[0].getName());
        // Size 11 is the 6 bytes of "hello " plus the 5 of "world".
        assertEquals(11, ((SftpFile) files[0]).getAttributes().getSize());
        assertFalse(((SftpFile) files[0]).getAttributes().isDirectory());
        assertTrue(client.stat(dir).isDirectory());

        client.rename(file.getPath(), dir + "/b.txt");
        // After the rename the old path is gone: stat raises SftpException with code 2, the SFTP
        // no-such-file status.
        SftpException missing = assertThrows(SftpException.class, () -> client.stat(file.getPath()));
        assertEquals(2, missing.getCode());
        client.remove(dir + "/b.txt");
        client.rmdir(dir);
        // An empty listing of the temporary directory shows that remove and rmdir left nothing
        // behind.
        assertArrayEquals(new String[0], tmp.toFile().list());
        client.close();
    }

    /**
     * Starts a new server process on each call; assumeTrue skips the test instead of failing it
     * where the binary is missing, and close destroys the process.
     */
    static Transport startServer() throws IOException {
        assumeTrue(new File(SFTP_SERVER).canExecute(), "no " + SFTP_SERVER + " (openssh-sftp-server)");
        Process process = new ProcessBuilder(SFTP_SERVER).start();
        return new Transport() {
            public InputStream getInputStream() {
                return process.getInputStream();
            }

            public OutputStream getOutputStream() {
                return process.getOutputStream();
            }

            public void close() {
                process.destroy();
            }
        };
    }
}
