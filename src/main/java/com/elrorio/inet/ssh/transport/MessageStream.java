package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The state one direction of the binary packet protocol (RFC 4253, section 6)
 * keeps: compression, cipher, MAC and the packet sequence number.
 */
public abstract class MessageStream {

    protected Compression compression;
    protected Cipher cipher;
    protected Mac mac;
    protected byte[] buffer = new byte[0];
    protected long bytesCount;
    protected final Sequence sequence = new Sequence();

    public void setCompression(Compression compression) {
        this.compression = compression;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public void setMac(Mac mac) {
        this.mac = mac;
    }

    public long getBytesCount() {
        return bytesCount;
    }

    /**
     * Grows the buffer to at least <code>size</code> bytes, keeping its content.
     */
    protected void resizeBuffer(int size) {
        // The buffer never shrinks, so it may be longer than the current packet.
        if (buffer.length < size) {
            buffer = Arrays.copyOf(buffer, size);
        }
    }

    /**
     * Starts the MAC of a packet with its sequence number.
     */
    protected void updateMac(long sequenceNo) {
        byte[] bytes = new byte[4];
        // The cast keeps the low 32 bits, which is all the sequence ever holds.
        SshUint32.store((int) sequenceNo, bytes, 0);
        mac.update(bytes);
    }

    /**
     * The packet sequence number: a uint32 that wraps to zero.
     */
    protected static final class Sequence {

        private long value;

        /**
         * Returns the value before the increment, so the first packet gets 0.
         */
        public synchronized long nextValue() {
            long current = value;
            // The mask wraps 4294967295 back to 0 instead of growing past a uint32.
            value = (value + 1) & 0xffffffffL;
            return current;
        }
    }
}
