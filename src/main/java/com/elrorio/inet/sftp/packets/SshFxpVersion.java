package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Models the SFTP version packet (type 2): a protocol version number plus a map from extension
 * names to raw byte values. Both readFrom and writeTo handle the type byte and version without any
 * request id, and they lay out extensions as name/data string pairs. When the static flag
 * SftpFileAttributes.earlyExit is set, readFrom, writeTo and toString each stop after the first
 * extension entry. The map is private and only exposed read-only.
 */
public class SshFxpVersion extends SftpPacket {
    public static final int TYPE = 2;
    private final int version;
    /**
     * Keys are Strings and values are byte arrays, as the casts in writeTo and toString require.
     * HashMap iteration order is unspecified, so extensions may be written in a different order
     * than they were read.
     */
    private final Map extensions = new HashMap();
    private static final String[] LABELS;

    static {
        String[] labels = new String[4];
        labels[0] = decode("");
        labels[1] = decode("");
        labels[2] = decode("");
        labels[3] = decode("");
        LABELS = labels;
    }

    // Labels are stored XOR-masked with a five-value repeating key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Reads pairs until available() reports no more bytes. The name is decoded with encoding,
     * while its data is kept as raw bytes. A repeated name overwrites the earlier value.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        boolean earlyExit = SftpFileAttributes.earlyExit;
        int version = SshUint32.readIntFrom(in);
        Map extensions = new HashMap();
        while (true) {
            if (in.available() <= 0) {
                break;
            }
            extensions.put(SshString.readValue(in, encoding), SshString.readValue(in));
            if (earlyExit) {
                break;
            }
        }
        return new SshFxpVersion(version, extensions);
    }

    /**
     * putAll copies the entries into this packet's own map, so later changes to the caller's map
     * do not affect it. A null map is rejected.
     */
    public SshFxpVersion(int version, Map extensions) {
        super(TYPE);
        Preconditions.checkNotNull(extensions);
        this.version = version;
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Callers can read the extensions but cannot add or remove any through this view.
     */
    public Map getExtensions() {
        return Collections.unmodifiableMap(extensions);
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        boolean earlyExit = SftpFileAttributes.earlyExit;
        Preconditions.checkNotNull(outputStream);
        // Writes the type byte and the version directly instead of calling super.writeTo, so no
        // request id appears on the wire, consistent with readFrom.
        SshByte.writeIntTo(type, outputStream);
        SshUint32.writeIntTo(version, outputStream);
        for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            SshString.writeValue((String) entry.getKey(), encoding, outputStream);
            SshString.writeValue((byte[]) entry.getValue(), outputStream);
            if (earlyExit) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        boolean earlyExit = SftpFileAttributes.earlyExit;
        StringBuffer result = new StringBuffer();
        result.append(LABELS[1]);
        result.append(LABELS[2]).append(version);
        for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Each entry renders as label, name, separator label, then the value bytes.
            result.append(LABELS[3]).append(entry.getKey()).append(LABELS[0]);
            if (earlyExit) {
                break;
            }
            byte[] data = (byte[]) entry.getValue();
            // Bytes print as signed decimals separated by single spaces. For example, {1, -2}
            // gives "1 -2", and an empty array adds nothing.
            for (int i = 0; i < data.length; i++) {
                result.append(data[i]);
                if (i < data.length - 1) {
                    result.append(' ');
                }
            }
        }
        return result.toString();
    }
}
