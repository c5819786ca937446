package com.elrorio.inet.ssh.connection;

/**
 * The flow control of the channels a client opens (RFC 4254, section 5.2):
 * how many bytes the server may send before the client adjusts the window,
 * and the largest data packet the client takes.
 */
public class ConnectionParameters {

    /**
     * 0x200000 is 2097152 bytes. SessionChannel adjusts the window after half of it, 1048576
     * bytes, has been read.
     */
    private int windowSize = 0x200000;
    /**
     * 0x8000 is 32768 bytes, the largest data packet the client takes.
     */
    private int maxPacketSize = 0x8000;

    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Sets the initial window size.
     */
    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    /**
     * Sets the maximum packet size.
     */
    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }
}
