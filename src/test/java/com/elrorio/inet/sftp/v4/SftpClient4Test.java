/*
 * Drives the SFTP client through version 4 against a scripted transport. The replies are written
 * in advance, each framed with a length and given the id of its position, and every request the
 * client sends is captured. The test checks that a version 4 reply yields an SftpClient4 and that
 * stat, mkdir, open and write, list and a failing stat behave as expected. It then compares the
 * start of the captured requests with expected bytes.
 */
package com.elrorio.inet.sftp.v4;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.sftp.*;
import com.elrorio.inet.sftp.packets.*;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.*;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.transport.core.Transport;

import java.io.*;
import java.util.Collections;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SftpClient4Test {

    @Test
    void speaksVersion4WhenTheServerAnswers4() throws IOException {
        // The directory attributes are built with a setter, while the file's are read from hex so
        // that only their flagged fields are set.
        SftpFileAttributes2 directory = new SftpFileAttributes2();
        directory.setType(FileType.DIRECTORY);
        SftpFileAttributes2 file = SftpFileAttributes2.readFrom(
                new ByteArrayInputStream(HexFormat.of().parseHex("00000001" + "01" + "0000000000000002")), "UTF-8");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Replies in the order they are consumed: VERSION, ATTRS for stat, OK for mkdir, HANDLE
        // for open, OK for write and for close, HANDLE for the directory, a NAME batch, EOF, OK
        // for closing the directory, then status 2 for the last stat.
        Transport server = scripted(sent, new SshFxpVersion(4, Collections.emptyMap()), new SshFxpAttrs2(directory),
                ok(), new SshFxpHandle(new byte[] {9}), ok(), ok(), new SshFxpHandle(new byte[] {8}),
                new SshFxpName2(new String[] {".", "a"}, new SftpFileAttributes[] {directory, file}),
                new SshFxpStatus2(SftpClient.SSH_FX_EOF, "", ""), ok(), new SshFxpStatus2(2, "no such file", ""));
        // openChannel always returns the scripted transport, and start lets the test reach
        // createClient from outside the subclass.
        var sftp = new Sftp(new SshParameters("localhost", 22, "u", "p"), new SftpConfiguration()) {
            @Override
            protected Transport openChannel() {
                return server;
            }

            SftpClient start() throws IOException {
                return createClient();
            }
        };
        SftpClient client = sftp.start();
        // A VERSION reply of 4 to the first request selects SftpClient4.
        assertInstanceOf(SftpClient4.class, client);
        assertTrue(client.stat("/d").isDirectory());
        SftpFile dir = (SftpFile) client.getFile("/d");
        dir.mkdir();
        SftpRandomAccessFile out = ((SftpFile) client.getFile(dir, "a")).open(OpenMode.CREATE, AccessMode.WRITE);
        out.write("hi".getBytes(), 0, 2);
        out.close();
        RemoteFile[] files = client.list("/d");
        // The first entry returned is a, not ".", and its path joins the directory path with the
        // entry name.
        assertEquals("/d/a", files[0].getPath());
        assertEquals(2, ((SftpFile) files[0]).getAttributes().getSize());
        // A failing status carries its message text into the SftpException.
        assertEquals("no such file", assertThrows(SftpException.class, () -> client.stat("/e")).getMessage());

        String requests = HexFormat.of().formatHex(sent.toByteArray());
        // INIT 4; STAT with the flags size, permissions, create time, owner and group; MKDIR of a directory;
        // OPEN to write, create and truncate a regular file
        assertTrue(requests.startsWith("00000005" + "01" + "00000004" + "0000000f" + "11" + "00000001" + "000000022f64"
                + "00000095" + "00000010" + "0e" + "00000002" + "000000022f64" + "00000000" + "02" + "00000016" + "03"
                + "00000003" + "000000042f642f61" + "0000001a" + "00000000" + "01"), requests);
    }

    private static SftpPacket ok() {
        return new SshFxpStatus2(SftpClient.SSH_FX_OK, "", "");
    }

    /** A server that answers with the packets in turn, each with the id of the request it answers. */
    private static Transport scripted(ByteArrayOutputStream sent, SftpPacket... replies) throws IOException {
        // Each reply is framed as a 32-bit length followed by the packet bytes, and its id is set
        // to its position in the script.
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        for (int id = 0; id < replies.length; id++) {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            replies[id].setId(id);
            replies[id].writeTo(packet, "UTF-8");
            SshUint32.writeIntTo(packet.size(), script);
            packet.writeTo(script);
        }
        // The whole script can be read up front; once it runs out, the client's next read sees end
        // of stream.
        InputStream in = new ByteArrayInputStream(script.toByteArray());
        return new Transport() {
            public InputStream getInputStream() {
                return in;
            }

            public OutputStream getOutputStream() {
                // Requests go into the shared sent buffer, which the test turns into hex at the
                // end.
                return sent;
            }

            public void close() {
            }
        };
    }
}
