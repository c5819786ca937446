/*
 * Provides an SFTP version 4 client built on the version 3 client. The public constructor passes
 * VERSION, registers the attrs, name and status reply classes in setupReader, and only then runs
 * initProtocol. Requests that carry attributes are built with the version 4 packet classes, and
 * the SftpFileAttributes they receive are cast to SftpFileAttributes2. stat, lstat and fstat all
 * ask for the same fixed set of attributes through getStatFlags. The getFile variants return
 * SftpFile4 objects and require parents that are themselves SftpFile4.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.transport.core.Transport;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {
    
    /**
     * Protocol version that the public constructor passes to SftpClient3.
     */
    public static final int VERSION = 4;


    public static int fileCount			 = 0;
    
    public SftpClient4(Transport transport, SftpConfiguration configuration) throws IOException {
        super(VERSION, transport, configuration);
        
        // Reader registration runs before initProtocol, so the extra reply classes are in place
        // before the protocol starts.
        setupReader();
        initProtocol();
    }
    
    /**
     * This constructor calls neither setupReader nor initProtocol. A subclass that passes its own
     * version must make those calls itself.
     */
    protected SftpClient4(int version, Transport transport, SftpConfiguration configuration)
    throws IOException {
        super(version, transport, configuration);
    }

    @Override
    protected void setupReader() {
        // The inherited registrations run first, and then the attrs, name and status reply classes
        // are registered by their TYPE codes.
        super.setupReader();
        
        registerPacket(SshFxpAttrs2.TYPE, SshFxpAttrs2.class);
        registerPacket(SshFxpName2.TYPE, SshFxpName2.class);
        registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    @Override
    public RemoteFile getFile(String path) {
        // Only builds a local SftpFile4 object; no request goes to the server here.
        Preconditions.checkNotNull(path);
        
        return new SftpFile4(path, this);
    }
    
    @Override
    public RemoteFile getFile(RemoteFile parent, String child) {
        int count = fileCount;
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        // A parent that is not an SftpFile4 fails this check, with strings[1] as the message. This
        // also rejects a null parent.
        Preconditions.checkArgument(parent instanceof SftpFile4, strings[1]);
        
        SftpFile4 file = new SftpFile4((SftpFile4) parent, child, this);
        if (Preconditions.counter != 0) {
            fileCount = count + 1;
        }
        return file;
    }
    
    @Override
    public RemoteFile getFile(RemoteFile parent, String child,
            SftpFileAttributes attributes) {
        int count = fileCount;
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        Preconditions.checkArgument(parent instanceof SftpFile4, strings[1]);
        // The attributes must be SftpFileAttributes2, with strings[0] as the message. A null value
        // fails too, because instanceof is false for null.
        Preconditions.checkArgument(attributes instanceof SftpFileAttributes2, strings[0]);
        
        SftpFile4 file = new SftpFile4((SftpFile4) parent, child,
                (SftpFileAttributes2) attributes, this);
        if (count != 0) {
            Preconditions.counter++;
        }
        return file;
    }
    
    @Override
    public void mkdir(String path, SftpFileAttributes fileAttributes) 
    throws SftpException {
        // Attributes that are not SftpFileAttributes2 fail this cast with a ClassCastException. A
        // null value passes the cast unchanged.
        sendStatusRequest(new SshFxpMkdir2(path,
                (SftpFileAttributes2) fileAttributes));
    }
    
    @Override
    public SftpFileAttributes stat(String path) throws SftpException {
        // The path and the presence flags go into one stat request, and getStat returns the
        // decoded attributes.
        return getStat(new SshFxpStat2(path, getStatFlags()));
    }

    /**
     * Requests four attributes: creation time, owner and group, permissions, and size. A subclass
     * can override this method to change the set, and the change applies to stat, lstat and fstat
     * together.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 presenceFlags = new AttributePresenceFlags2();

        presenceFlags.setCreateTimePresent();
        presenceFlags.setOwnerGroupPresent();
        presenceFlags.setPermissionsPresent();
        presenceFlags.setSizePresent();

        return presenceFlags;
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException {
        // Uses the same flags as stat. Under the SFTP protocol, lstat reports on a symbolic link
        // itself rather than on its target.
        return getStat(new SshFxpLstat2(path, getStatFlags()));
    }
    
    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        // Works like stat, but it addresses an open handle instead of a path.
        return getStat(new SshFxpFstat2(handle, getStatFlags()));
    }
    
    @Override
    public void setStat(String path, SftpFileAttributes attributes) 
    throws SftpException {
        // Attributes that are not SftpFileAttributes2 fail this cast with a ClassCastException.
        sendStatusRequest(new SshFxpSetstat2(path,
                (SftpFileAttributes2) attributes));
    }
    
    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attributes) 
    throws SftpException {
        // Uses the same cast as setStat, but it addresses an open handle instead of a path.
        sendStatusRequest(new SshFxpFsetstat2(handle,
                (SftpFileAttributes2) attributes));
    }
    
    @Override
    public byte[] open(String path, OpenMode openMode,
            AccessMode accessMode,
            SftpFileAttributes attributes) throws SftpException {
        // Wraps the arguments in a version 4 open packet. The inherited open then sends it and
        // returns the file handle bytes.
        return open(new SshFxpOpen2(path, openMode, accessMode,
                (SftpFileAttributes2) attributes));
    }

    private static final String[] strings;

    // Decodes the obfuscated argument check messages
    static {
        // Two argument-check messages are built with the five-key XOR cycle. strings[0] is used by
        // the attributes check and strings[1] by both parent checks.
        strings = new String[2];

        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 42; break;
                case 1: key = 108; break;
                case 2: key = 64; break;
                case 3: key = 33; break;
                default: key = 78; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 42; break;
                case 1: key = 108; break;
                case 2: key = 64; break;
                case 3: key = 33; break;
                default: key = 78; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[1] = new String(chars).intern();
    }
}
