package com.elrorio.inet.ssh.transport.compression;

/**
 * Compresses or decompresses the payload of each SSH packet (RFC 4253, section 6.2).
 */
public abstract class Compression {

    private final String algorithm;
    protected int count;

    /**
     * algorithm is the SSH name of the method, as getAlgorithm returns it.
     */
    protected Compression(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Prepares this compression for one direction.
     *
     * @param mode 1 to compress, 2 to decompress
     */
    public void init(int mode) {
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public abstract byte[] update(byte[] buffer);

    public abstract byte[] update(byte[] buffer, int offset, int length);
}
