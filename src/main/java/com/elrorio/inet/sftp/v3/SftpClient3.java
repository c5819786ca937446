/*
 * Speaks SFTP version 3. The public constructor registers the version 3 status packet with the
 * reader before initProtocol runs, so that packet type is known before any exchange. Each
 * file-system call builds the request packet for its operation and passes it to an inherited
 * helper: getStat for calls that return attributes, sendStatusRequest for calls that only succeed
 * or fail, and open for a handle. getFile returns SftpFile3 objects bound to this client.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.transport.core.Transport;

import java.io.IOException;

/**
 * The SFTP version 3 client, whose status replies carry a message.
 */
public class SftpClient3 extends SftpClient {

    public static final int VERSION = 3;

    public SftpClient3(Transport transport, SftpConfiguration configuration) throws IOException {
        super(VERSION, transport, configuration);

        setupReader();
        initProtocol();
    }

    /**
     * Calls neither setupReader nor initProtocol, so whoever uses this constructor has to make
     * both calls.
     */
    protected SftpClient3(int version, Transport transport, SftpConfiguration configuration)
    throws IOException {
        super(version, transport, configuration);
    }

    @Override
    protected void setupReader() {
        // Keeps the packets that SftpClient registers and adds the version 3 status packet to
        // them.
        super.setupReader();

        registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    public RemoteFile getFile(String path) {
        return new SftpFile3(path, this);
    }

    /**
     * The attributes are left null, so the file fetches them with a stat request the first time
     * they are asked for; a parent that is not an SftpFile3 makes the cast throw
     * ClassCastException.
     */
    public RemoteFile getFile(RemoteFile parent, String child) {
        return new SftpFile3((SftpFile3) parent, child, null, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile parent, String child, SftpFileAttributes attributes) {
        return new SftpFile3((SftpFile3) parent, child, attributes, this);
    }

    @Override
    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attributes));
    }

    @Override
    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    @Override
    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attributes));
    }

    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attributes));
    }

    @Override
    public byte[] open(String path, OpenMode openMode, AccessMode accessMode,
            SftpFileAttributes attributes) throws SftpException {
        return open(new SshFxpOpen(path, openMode, accessMode, attributes));
    }
}
