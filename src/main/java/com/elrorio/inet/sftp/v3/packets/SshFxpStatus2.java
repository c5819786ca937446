/*
 * Represents an SFTP status reply that adds a human-readable message and a language tag to the
 * status code kept by SshFxpStatus. writeTo writes the base fields and then the message and the
 * tag as SSH strings. readFrom reads the packet id, the status code, the message and the tag in
 * that order and sets the id on the new packet. toString adds the message and the tag, each after
 * its own label, to the base text.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {

    /**
     * Both fields are non-null once construction succeeds.
     */
    protected final String message;
    protected final String languageTag;

    public static boolean flag;

    private static final String[] strings;

    // Decodes the obfuscated label texts used by toString
    static {
        // Two labels are built with the same five-key XOR cycle. In toString, strings[1] goes
        // before the message and strings[0] goes before the language tag.
        strings = new String[2];

        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 27; break;
                case 1: key = 44; break;
                case 2: key = 94; break;
                case 3: key = 101; break;
                default: key = 20; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 27; break;
                case 1: key = 44; break;
                case 2: key = 94; break;
                case 3: key = 101; break;
                default: key = 20; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[1] = new String(chars).intern();
    }

    public SshFxpStatus2(int statusCode, String message, String languageTag) {
        // The status code goes to the base class. The message and the tag must both be non-null,
        // so a packet read from the wire always carries both strings.
        super(statusCode);

        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(languageTag);

        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);

        // The message comes before the language tag, and readFrom reads them in this same order.
        // Swapping either side alone would mix the two fields up.
        SshString.writeValue(message, encoding, outputStream);
        SshString.writeValue(languageTag, encoding, outputStream);
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long packetId = SshUint32.readLongFrom(in);

        // The status code follows the packet id and comes before the two strings.
        int statusCode = SshUint32.readIntFrom(in);

        String message = SshString.readValue(in, encoding);

        String languageTag = SshString.readValue(in, encoding);

        SshFxpStatus2 status = new SshFxpStatus2(statusCode, message, languageTag);
        // The id is applied after construction because the constructor has no id parameter.
        status.setId(packetId);

        return status;
    }

    @Override
    public String toString() {
        boolean flag = SshFxpStatus2.flag;
        // The text is built as the base status text, then label and message, then label and tag.
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(strings[1]).append(message);
        buffer.append(strings[0]).append(languageTag).append("");
        String result = buffer.toString();
        if (flag) {
            Preconditions.counter++;
        }
        return result;
    }
}
