/*
 * Speaks the SFTP packet protocol over a transport, one request at a time. sendRequest stamps the
 * next id, writePacket sends the packet after its 4-byte length, and readPacket reads one framed
 * reply and builds it through the static readFrom of the class registered for its first byte.
 * setupReader, together with any registrations of a subclass, must run before initProtocol, since
 * a reply whose type is not registered fails to read. Public operations pass replies through
 * expect or checkStatus, so a non-OK status becomes an SftpException carrying the server's code.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.FileSystem;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRename;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.transport.core.Transport;
import com.elrorio.util.Flags;
import com.elrorio.util.Level2;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SFTP client (draft-ietf-secsh-filexfer) on a transport. Each request
 * gets a new id and waits for its reply, which is read by the static
 * <code>readFrom(InputStream, String)</code> of the class registered for its
 * type. The subclasses of each protocol version register their packets and
 * send the requests whose form changes between versions.
 */
public abstract class SftpClient implements FileSystem {

    public static final int SSH_FX_OK = 0;
    public static final int SSH_FX_EOF = 1;
    public static final int SSH_FX_OP_UNSUPPORTED = 8;

    private static final String READ_FROM = "readFrom";
    /**
     * Each registered class must have a public static readFrom with exactly these parameter types;
     * otherwise reading that type fails with an SftpException.
     */
    private static final Class[] READ_FROM_PARAMETERS = {InputStream.class, String.class};

    protected final int version;
    protected final Transport transport;
    protected final SftpConfiguration configuration;
    /**
     * Strings in packets use UTF-8 for every protocol version.
     */
    protected final String encoding = StandardCharsets.UTF_8.name();
    /**
     * Maps the boxed type byte to the packet class; registering the same type again replaces the
     * earlier class.
     */
    private final Map packets = new HashMap();
    /**
     * Incremented before each request, so the first id sent is 1.
     */
    private long lastId;
    private int serverVersion;
    private SshLogger logger;

    protected SftpClient(int version, Transport transport, SftpConfiguration configuration) throws IOException {
        Preconditions.checkNotNull(transport);
        Preconditions.checkNotNull(configuration);
        this.version = version;
        this.transport = transport;
        this.configuration = configuration;
        // The logger comes from the transport configuration; setLogger(null) turns logging off.
        logger = configuration.getSshConfiguration().getTransportConfiguration().createLogger();
    }

    /**
     * Registers the reply types that every version shares; this must run before any reply is read.
     */
    protected void setupReader() {
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    protected void registerPacket(int type, Class packetClass) {
        packets.put(Integer.valueOf(type), packetClass);
    }

    /**
     * Sends INIT with this client's version and reads the server's VERSION.
     * A server that answers an older version is left: the transport is closed
     * and the error has the code SSH_FX_OP_UNSUPPORTED.
     */
    protected void initProtocol() throws IOException {
        writePacket(new SshFxpInit(version));
        // The reply is read directly, without the id check of sendRequest, and lastId is not
        // advanced.
        SftpPacket reply = readPacket();
        if (!(reply instanceof SshFxpVersion)) {
            throw new SftpException(SftpException.NO_STATUS, reply.toString());
        }
        serverVersion = ((SshFxpVersion) reply).getVersion();
        // A higher server version is accepted; only a lower one is refused, for example client 4
        // and server 3 fail with code 8 and leave the transport closed.
        if (serverVersion < version) {
            transport.close();
            throw new SftpException(SSH_FX_OP_UNSUPPORTED, String.valueOf(serverVersion));
        }
    }

    /**
     * The version the server answered to INIT.
     */
    public int getServerVersion() {
        return serverVersion;
    }

    /**
     * Logs each request sent, or nothing with a null logger.
     */
    void setLogger(SshLogger logger) {
        this.logger = logger;
    }

    /**
     * Closes the whole transport, not a file handle; close(byte[]) closes a handle.
     */
    public void close() throws IOException {
        transport.close();
    }

    public abstract RemoteFile getFile(RemoteFile parent, String child, SftpFileAttributes attributes);

    public abstract void mkdir(String path, SftpFileAttributes attributes) throws SftpException;

    public abstract SftpFileAttributes stat(String path) throws SftpException;

    public abstract SftpFileAttributes lstat(String path) throws SftpException;

    public abstract SftpFileAttributes fstat(byte[] handle) throws SftpException;

    public abstract void setStat(String path, SftpFileAttributes attributes) throws SftpException;

    public abstract void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException;

    /**
     * @return the handle of the open file
     */
    public abstract byte[] open(String path, OpenMode openMode, AccessMode accessMode,
            SftpFileAttributes attributes) throws SftpException;

    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    /**
     * Reads up to length bytes of an open file from an offset.
     *
     * @return the bytes read, or null at the end of the file
     */
    public byte[] read(byte[] handle, long offset, int length) throws SftpException {
        SftpPacket reply = sendRequest(new SshFxpRead(handle, offset, length));
        // An EOF status means no bytes remain at the offset; any other status is thrown, and a
        // DATA reply may hold fewer bytes than asked.
        return isEndOfFile(reply) ? null : ((SshFxpData) expect(reply, SshFxpData.TYPE)).getData();
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    /**
     * The files in a directory, with the attributes the listing gives, but
     * for "." and "..".
     */
    public RemoteFile[] list(String path) throws SftpException {
        // The directory entry is built first so that each listed file can be given it as its
        // parent.
        RemoteFile directory = getFile(path);
        byte[] handle = ((SshFxpHandle) expect(sendRequest(new SshFxpOpendir(path)), SshFxpHandle.TYPE)).getHandle();
        List files = new ArrayList();
        try {
            // Reads batches of names until the server answers EOF; any other status in between is
            // thrown and ends the listing.
            for (SftpPacket reply; !isEndOfFile(reply = sendRequest(new SshFxpReaddir(handle))); ) {
                SshFxpName name = (SshFxpName) expect(reply, SshFxpName.TYPE);
                for (int i = 0; i < name.getNames().length; i++) {
                    if (!name.getNames()[i].equals(".") && !name.getNames()[i].equals("..")) {
                        files.add(getFile(directory, name.getNames()[i], name.getAttrs()[i]));
                    }
                }
            }
        } finally {
            // The handle is closed even when a batch fails; an error from close then replaces the
            // earlier one.
            close(handle);
        }
        return (RemoteFile[]) files.toArray(new RemoteFile[files.size()]);
    }

    /**
     * The canonical absolute path of a path, such as "." for the home directory.
     */
    public String realpath(String path) throws SftpException {
        // Only the first name of the reply is returned.
        return ((SshFxpName) expect(sendRequest(new SshFxpRealpath(path)), SshFxpName.TYPE)).getNames()[0];
    }

    public void remove(String path) throws SftpException {
        sendStatusRequest(new SshFxpRemove(path));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    protected byte[] open(SftpPacket openRequest) throws SftpException {
        return ((SshFxpHandle) expect(sendRequest(openRequest), SshFxpHandle.TYPE)).getHandle();
    }

    protected SftpFileAttributes getStat(SftpPacket statRequest) throws SftpException {
        return ((SshFxpAttrs) expect(sendRequest(statRequest), SshFxpAttrs.TYPE)).getAttrs();
    }

    protected void sendStatusRequest(SftpPacket request) throws SftpException {
        SftpPacket reply = sendRequest(request);
        // checkStatus throws a non-OK status, and the test below rejects a reply of any other
        // type, so only an OK status returns normally.
        checkStatus(reply);
        if (!(reply instanceof SshFxpStatus)) {
            throw new SftpException(SftpException.NO_STATUS, reply.toString());
        }
    }

    /**
     * Sends a request with the next id and reads its reply.
     */
    protected SftpPacket sendRequest(SftpPacket request) throws SftpException {
        try {
            // Ids are masked to 32 bits; for example, lastId 4294967295 becomes 4294967296, and
            // 4294967296 & 0xffffffff gives 0.
            request.setId(++lastId & 0xffffffffL);
            writePacket(request);
            SftpPacket reply = readPacket();
            // Requests are not pipelined, so the reply must carry this request's id; any other id
            // means the stream is out of step.
            if (reply.getId() != request.getId()) {
                throw new SftpException(SftpException.NO_STATUS, reply.toString());
            }
            return reply;
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            throw new SftpException(e);
        }
    }

    private boolean isEndOfFile(SftpPacket reply) {
        // EOF is a status reply with code 1.
        return reply instanceof SshFxpStatus && ((SshFxpStatus) reply).getCode() == SSH_FX_EOF;
    }

    /**
     * Returns a reply of the type; throws the error of a status reply, or
     * that of a reply of another type.
     */
    private SftpPacket expect(SftpPacket reply, int type) throws SftpException {
        if (reply.getType() != type) {
            // A non-OK status of the wrong type is thrown with the server's code; an OK status or
            // any other type becomes NO_STATUS.
            checkStatus(reply);
            throw new SftpException(SftpException.NO_STATUS, reply.toString());
        }
        return reply;
    }

    private void checkStatus(SftpPacket reply) throws SftpException {
        if (reply instanceof SshFxpStatus && ((SshFxpStatus) reply).getCode() != SSH_FX_OK) {
            // An SshFxpStatus2 reply carries a message from the server, used as the exception
            // text; other status replies fall back to the packet's text.
            throw new SftpException(((SshFxpStatus) reply).getCode(), reply instanceof SshFxpStatus2
                    ? ((SshFxpStatus2) reply).getMessage() : reply.toString());
        }
    }

    /**
     * Writes a packet after its length.
     */
    private void writePacket(SftpPacket packet) throws IOException {
        // The body is built first so that its size is known; a 9-byte body, for example, is sent
        // as 13 bytes, length first.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, encoding);
        ByteArrayOutputStream framed = new ByteArrayOutputStream(4 + body.size());
        SshUint32.writeIntTo(body.size(), framed);
        body.writeTo(framed);
        OutputStream out = transport.getOutputStream();
        // The frame goes out in one write and is flushed, so the server has the whole request
        // before the reply is awaited.
        out.write(framed.toByteArray());
        out.flush();
        if (logger != null) {
            logger.log(Level2.LEVEL_1, packet.toString());
        }
    }

    private SftpPacket readPacket() throws IOException {
        InputStream in = transport.getInputStream();
        // Reads the length, then exactly that many bytes; the first byte of the body is the packet
        // type, masked to 0..255.
        byte[] body = Flags.readFully(new byte[SshUint32.readIntFrom(in)], in);
        Class packetClass = (Class) packets.get(Integer.valueOf(body[0] & 0xff));
        if (packetClass == null) {
            // An unregistered type fails, with the type number as the message.
            throw new SftpException(SftpException.NO_STATUS, String.valueOf(body[0] & 0xff));
        }
        try {
            // The stream given to readFrom starts after the type byte.
            return (SftpPacket) packetClass.getMethod(READ_FROM, READ_FROM_PARAMETERS)
                    .invoke(null, new ByteArrayInputStream(body, 1, body.length - 1), encoding);
        } catch (InvocationTargetException e) {
            // An IOException thrown inside readFrom is unwrapped and rethrown as is; any other
            // cause is wrapped.
            Throwable cause = e.getTargetException();
            throw cause instanceof IOException ? (IOException) cause : new SftpException(e);
        } catch (ReflectiveOperationException e) {
            throw new SftpException(e);
        }
    }
}
