/*
 * Reads packets from one input stream: readMessage decrypts the first block to learn the length,
 * checks it, reads and decrypts the rest, checks the MAC and returns the decompressed payload,
 * while readLine reads the plain identification line. Both are synchronized as they share the
 * reused, growing buffer and the input.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/**
 * Reads SSH binary packets (RFC 4253, section 6): decrypts them, checks their
 * MAC and returns their decompressed payload. Also reads the identification line.
 */
public final class MessageReader extends MessageStream {

    /**
     * Keeps the first read at least 8 bytes, enough to hold the 4-byte length and the
     * padding-length byte.
     */
    private static final int minBlockSize = 8;
    private static final int maxPacketSize = 256 * 1024;

    private final InputStream input;
    /**
     * When false, MAC bytes are still read from the stream but not compared.
     */
    private final boolean macChecked;
    private long lastSequenceNo;

    public MessageReader(InputStream anInputStream, Compression compression, Cipher cipher, Mac mac,
            boolean macChecked) {
        input = anInputStream;
        this.macChecked = macChecked;
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    public void close() {
        Flags.closeQuietly(input);
    }

    /**
     * Reads one line ended by LF, without its CR LF.
     */
    public synchronized String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = Flags.readUnsignedByte(input)) != '\n'; ) {
            line.write(b);
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        // Drops one trailing CR left before the LF.
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Reads the next packet and returns its payload.
     */
    public synchronized byte[] readMessage() throws IOException {
        try {
            int blockSize = Math.max(cipher.getBlockSize(), minBlockSize);
            resizeBuffer(blockSize);
            Flags.readFully(buffer, 0, blockSize, input);
            cipher.update(buffer, 0, blockSize, buffer, 0);

            int packetSize = SshUint32.load(buffer, 0);
            int paddingSize = buffer[4] & 0xff;
            // The length must exceed the padding length, stay within 262144, and together with its
            // own 4 bytes fill whole blocks; with 16-byte blocks a length of 28 passes since 28 +
            // 4 = 32.
            if (packetSize < paddingSize + 1 || packetSize > maxPacketSize
                    || (packetSize + 4) % blockSize != 0) {
                throw new TransportException(String.valueOf(packetSize));
            }
            int macOffset = 4 + packetSize;
            int messageSize = macOffset + mac.getMacLength();
            resizeBuffer(messageSize);
            Flags.readFully(buffer, blockSize, messageSize - blockSize, input);
            // The MAC after the packet is not encrypted, so decryption stops at it.
            cipher.update(buffer, blockSize, macOffset - blockSize, buffer, blockSize);

            // Taken for every packet, checked or not, to keep numbering in step with the sender.
            lastSequenceNo = sequence.nextValue();
            if (macChecked) {
                checkMac(macOffset);
            }
            bytesCount += messageSize;
            // For length 28 and padding 10, the payload is the 17 bytes from offset 5, after the
            // length and padding-length fields.
            return compression.update(buffer, 5, packetSize - paddingSize - 1);
        } catch (ShortBufferException cause) {
            throw new TransportException(cause.getMessage());
        }
    }

    /**
     * The sequence number of the packet read last.
     */
    public long getLastSequenceNo() {
        return lastSequenceNo;
    }

    private void checkMac(int offset) throws TransportException {
        updateMac(lastSequenceNo);
        // MAC input is the sequence number, then the decrypted packet up to the MAC.
        mac.update(buffer, 0, offset);
        byte[] expected = mac.doFinal();
        byte[] received = new byte[expected.length];
        System.arraycopy(buffer, offset, received, 0, received.length);
        if (!MessageDigest.isEqual(expected, received)) {
            throw new TransportException(String.valueOf(lastSequenceNo));
        }
    }
}
