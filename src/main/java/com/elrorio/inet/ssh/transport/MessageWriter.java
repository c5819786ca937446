/*
 * Frames outgoing messages as SSH binary packets and writes them to a stream. writeMessage
 * serializes and compresses a message, adds random padding, and lays out length, padding length,
 * payload and padding in the inherited buffer. It then appends a MAC over that plaintext, encrypts
 * the non-MAC bytes in place and writes the packet. Compression, cipher, MAC, buffer, sequence and
 * byte count come from MessageStream and are set by the constructor. writeLine sends raw text
 * outside the packet format. Both writers are synchronized, so concurrent calls cannot interleave
 * bytes or sequence numbers.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {


    /**
     * Padding targets at least an 8-byte multiple even when the cipher reports a smaller block
     * size.
     */
    private static final int minBlockSize = 8;
    /**
     * Size of the uint32 packet-length field at the head of every packet.
     */
    private static final int lengthFieldSize = 4;

    private final DataOutputStream output;
    private final SecureRandom random = new SecureRandom();



    /**
     * writeMessage calls methods on compression, cipher and mac without checking them, so all
     * three must be set before the first packet.
     */
    public MessageWriter(OutputStream anOutputStream, Compression compression, Cipher cipher, Mac mac) {
        output = new DataOutputStream(anOutputStream);
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    public void close() {
        // Any exception from closing is swallowed, so close never reports a failure.
        try{output.close();}catch(Exception e){/*ignored*/}
    }


    public synchronized void writeLine(String line) throws IOException {
        
        
        // The text plus CR LF is written as UTF-8 straight to the stream and flushed, with no
        // compression, padding, MAC or cipher.
        output.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
    }


    public synchronized void writeMessage(Message message) throws IOException {
        boolean legacy = Message.legacyPadding;
        Preconditions.checkNotNull(message);

        
        try{
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            // The payload is the message's own serialization, which begins with its type byte.
            message.writeTo(tmpOut);
            byte[] payload = tmpOut.toByteArray();
            
            
            payload = compression.update(payload);
            
            
            
            // Padding is sized from the compressed length, because that is what goes on the wire.
            byte[] padding = createPadding(payload.length);
            
            
            // Packet length counts the padding-length byte, payload and padding, but not the
            // length field or the MAC. Example with 8-byte blocks and a 20-byte payload: padding
            // is 7, packetSize is 28, and 4 + 28 = 32 is a block multiple.
            int packetSize = payload.length + padding.length + 1;
            
            
            
            
            // Total bytes sent are the length field, the packet, then the MAC. With a 20-byte MAC,
            // the example gives 4 + 28 + 20 = 52, and the buffer must hold that much before
            // anything is stored.
            int messageSize = lengthFieldSize + packetSize + mac.getMacLength();
            resizeBuffer(messageSize);
            
            
            // Layout: bytes 0 to 3 hold the packet length, byte 4 the padding length, payload
            // starts at 5, padding follows it, and the MAC starts at macOffset.
            SshUint32.store(packetSize, buffer, 0);
            
            
            buffer[4] = (byte) padding.length;
            
            
            System.arraycopy(payload, 0,
                             buffer, 5,
                             payload.length);
            
            
            System.arraycopy(padding, 0,
                             buffer, 5 + payload.length,
                             padding.length);
            
            
            int macOffset = lengthFieldSize + packetSize;
            // The MAC must be computed before encryption, because the cipher overwrites the same
            // buffer region in place.
            appendMac(macOffset);
            
            
            // Only the first macOffset bytes are encrypted; the MAC bytes after them are sent as
            // computed.
            cipher.update(buffer, 0, macOffset, buffer, 0);
            
            
            output.write(buffer, 0, messageSize);
            output.flush();
            
            
            // Zeroes the whole buffer so no plaintext from this packet stays in it after the
            // write.
            Arrays.fill(buffer, (byte) 0);	
            // The running count includes the MAC bytes.
            bytesCount += messageSize;
        }catch(ShortBufferException cause){throw new TransportException(cause.getMessage());}
		if (legacy)
			Preconditions.counter++;
	}

    
    private void appendMac(int offset) throws TransportException {
        // Each packet consumes one sequence value. It is taken under writeMessage's lock, so
        // values follow write order.
        long sequenceNo = sequence.nextValue();
        try {
            
            // updateMac receives the sequence number before any packet bytes. The MAC then covers
            // bytes 0 to offset, and its output is written starting at offset.
            updateMac(sequenceNo);
            
            
            mac.update(buffer, 0, offset);
            
            
            mac.doFinal(buffer, offset);
        } catch (javax.crypto.ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }

    
    private byte[] createPadding(int payloadLength) {
        
        // pads the packet up to a multiple of the cipher block size
        int paddingSize;
        // Counts the length field, padding-length byte and payload, the bytes that must reach a
        // block multiple once padded.
        int messageLength = lengthFieldSize + 1 + payloadLength;
        // Cipher.getBlockSize returns 0 for a cipher that is not a block cipher; the max keeps
        // blockSize at least 8.
        int blockSize = Math.max(cipher.getBlockSize(), minBlockSize);
        // The result is always in 1 to blockSize, so padding is never empty. Example: a 26-byte
        // payload gives 4 + 1 + 26 = 31, 31 % 8 = 7, so padding is 1.
        paddingSize = blockSize - (messageLength % blockSize);
        // Unless legacyPadding is set, padding under 4 bytes gains a whole extra block. The
        // example's 1 becomes 9, and the padded total of 40 is still a block multiple.
        if (!Message.legacyPadding && paddingSize < 4) {
            paddingSize += blockSize;
        }

        
        byte[] padding = new byte[paddingSize];
        // The padding bytes are random, drawn from this writer's SecureRandom.
        random.nextBytes(padding);
        return padding;
    }
}
