/*
 * Writes a series of transport messages through a MessageWriter using zlib compression, AES-CBC
 * and HMAC-SHA1, then reads them back through a MessageReader with matching settings. Each read
 * payload must equal the message's own encoding and must survive a decode and encode round trip. A
 * second part frames one packet without compression or encryption, flips one bit, and checks that
 * the reader rejects it when its last argument is true and returns the altered payload when it is
 * false. The encode and decode helpers are also used by TransportClientTest.
 */
package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.messages.*;
import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class MessageStreamTest {

    @Test
    void framesEncryptedCompressedPacketsAndChecksTheirMac() throws Exception {
        // The set includes a payload larger than a cipher block, a near-maximum uint32, a negative
        // mpint and an unknown type 99 with one byte of body.
        Message[] messages = {new SshMsgIgnore(new byte[300]), new SshMsgUnimplemented(0xfffffffeL),
                new SshMsgNewKeys(), new SshMsgDisconnect(11, "bye", ""), new SshMsgDebug(true, "x", ""),
                new SshMsgKexDhInit(BigInteger.valueOf(-5)), new SshMsgKexDhReply(new byte[1], BigInteger.TEN, new byte[2]),
                new SshMsgKexInit(), new SshMsgUnknown(99, new byte[] {7})};
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Writer and reader get separate compression and cipher instances, because zlib and CBC
        // both carry state from one packet to the next.
        MessageWriter writer = new MessageWriter(wire, zlib(1), aes(Cipher.ENCRYPT_MODE), hmac());
        for (Message message : messages) {
            writer.writeMessage(message);
        }
        MessageReader reader = new MessageReader(new ByteArrayInputStream(wire.toByteArray()), zlib(2),
                aes(Cipher.DECRYPT_MODE), hmac(), true);
        for (Message message : messages) {
            byte[] payload = reader.readMessage();
            assertArrayEquals(encode(message), payload);
            assertArrayEquals(payload, encode(decode(payload)));
        }
        // Nine messages numbered from 0, so the last one read is number 8.
        assertEquals(8, reader.getLastSequenceNo());
        assertThrows(UnsupportedEncodingException.class, () -> writer.writeMessage(new SshMsgServiceRequest("s")));

        wire.reset();
        new MessageWriter(wire, new NullCompression(), new NullCipher(), hmac()).writeMessage(new SshMsgNewKeys());
        byte[] packet = wire.toByteArray();
        // With NullCipher the packet is the padded block of length, padding length, payload and
        // padding, a multiple of 8, followed by the 20-byte HMAC-SHA1 tag.
        assertEquals(0, (packet.length - 20) % 8);
        // Byte 5 is the first payload byte, after the 4-byte packet length and the 1-byte padding
        // length. Flipping its low bit turns NEWKEYS (21) into KEXINIT (20).
        packet[5] ^= 1;
        assertThrows(TransportException.class, () -> new MessageReader(new ByteArrayInputStream(packet),
                new NullCompression(), new NullCipher(), hmac(), true).readMessage());
        // With MAC checking off, the altered payload comes back as it is, its type byte now
        // KEXINIT.
        assertEquals(SshMsgKexInit.TYPE, new MessageReader(new ByteArrayInputStream(packet),
                new NullCompression(), new NullCipher(), hmac(), false).readMessage()[0]);
    }

    static byte[] encode(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    static Message decode(byte[] payload) throws IOException {
        InputStream in = new ByteArrayInputStream(payload, 1, payload.length - 1);
        // Dispatch on the type byte; any other type keeps the rest of its bytes in an
        // SshMsgUnknown.
        switch (payload[0]) {
            case SshMsgDisconnect.TYPE: return SshMsgDisconnect.readFrom(in);
            case SshMsgIgnore.TYPE: return SshMsgIgnore.readFrom(in);
            case SshMsgUnimplemented.TYPE: return SshMsgUnimplemented.readFrom(in);
            case SshMsgDebug.TYPE: return SshMsgDebug.readFrom(in);
            case SshMsgKexInit.TYPE: return SshMsgKexInit.readFrom(in);
            case SshMsgNewKeys.TYPE: return SshMsgNewKeys.readFrom(in);
            case SshMsgKexDhInit.TYPE: return SshMsgKexDhInit.readFrom(in);
            case SshMsgKexDhReply.TYPE: return SshMsgKexDhReply.readFrom(in);
            default: return new SshMsgUnknown(payload[0], Flags.readAll(in));
        }
    }

    private static Compression zlib(int mode) {
        Compression compression = new ZlibCompression();
        compression.init(mode);
        return compression;
    }

    private static Cipher aes(int mode) throws Exception {
        // NoPadding, because the SSH packet format pads itself to the block size.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    private static Mac hmac() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new byte[20], "HmacSHA1"));
        return mac;
    }
}
