/*
 * Runs SSH payloads through a ZlibStream that either deflates or inflates. The stream must be set
 * up first, either by the boolean constructor or by init/initCompressor/initDecompressor, before
 * update is called. Each update points the stream at the caller's bytes, writes into one shared
 * output buffer and returns a trimmed copy of what was produced.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

import java.util.zip.Deflater;

public class ZlibCompression extends Compression {

    public static final String ALGORITHM;
    /**
     * Largest output a single update can return: 131072 bytes.
     */
    private static final int bufferSize = 131072;
    private boolean compressing = false;
    private final ZlibStream stream = new ZlibStream();
    /**
     * Reused by every update call; each call returns a copy, so earlier results are not
     * overwritten.
     */
    private final byte[] outputBuffer = new byte[bufferSize];
    private static final String errorMessage;

    static {
        // Builds errorMessage and then ALGORITHM with the same per-character XOR scheme, using
        // this class's five keys picked by index mod 5.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        char[] chars1 = chars;

        while (length > i) {
            char[] chars2 = chars1;
            int i1 = i;
            char c = chars2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 41;
                    break;
                case 1:
                    i2 = 102;
                    break;
                case 2:
                    i2 = 88;
                    break;
                case 3:
                    i2 = 77;
                    break;
                default:
                    i2 = 89;
            }

            chars2[i1] = (char) (c ^ i2);
            i += 1;
        }

        errorMessage = (new String(chars1)).intern();
        chars = "".toCharArray();
        length = chars.length;
        i = 0;
        char[] chars3 = chars;

        while (length > i) {
            char[] chars4 = chars3;
            int i1 = i;
            char c = chars4[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 41;
                    break;
                case 1:
                    i2 = 102;
                    break;
                case 2:
                    i2 = 88;
                    break;
                case 3:
                    i2 = 77;
                    break;
                default:
                    i2 = 89;
            }

            chars4[i1] = (char) (c ^ i2);
            i += 1;
        }

        ALGORITHM = (new String(chars3)).intern();
    }


    /**
     * Sets up the stream at once unless ZlibStream.controlFlag is set, in which case only the
     * direction flag is recorded.
     */
    public ZlibCompression(boolean compressor) {
        super(ALGORITHM);
        boolean enabled = ZlibStream.controlFlag;
        this.compressing = compressor;
        if (!enabled) {
            if (compressor) {
                stream.deflateInit(Deflater.DEFAULT_COMPRESSION);
            } else {
                stream.inflateInit();
            }
        }
    }

    /**
     * Leaves the stream unset, so init or one of the init methods must run before update.
     */
    public ZlibCompression() {
        super(ALGORITHM);
    }

    @Override
    public void init(int mode) {
        boolean isCompressor;
        if (!ZlibStream.controlFlag) {
            super.init(mode);
            isCompressor = mode == 1;
            if (isCompressor) {
                this.initCompressor();
                return;
            }
        }

        this.initDecompressor();
    }

    public void initCompressor() {
        // Uses Deflater's default compression level constant.
        this.stream.deflateInit(Deflater.DEFAULT_COMPRESSION);
        this.compressing = true;
    }

    public void initDecompressor() {
        this.stream.inflateInit();
        this.compressing = false;
    }

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public byte[] update(byte[] buffer) {
        // Covers the whole array, so a null buffer throws NullPointerException here.
        return this.update(buffer, 0, buffer.length);
    }

    @Override
    public byte[] update(byte[] buffer, int offset, int length) {
        boolean result = ZlibStream.controlFlag;
        // Each call resets the input window to the caller's slice and the output window to the
        // start of the shared buffer, so no output position carries over between calls.
        this.stream.next_in = buffer;
        this.stream.next_in_index = offset;
        this.stream.avail_in = length;
        this.stream.next_out = this.outputBuffer;
        this.stream.next_out_index = 0;
        this.stream.avail_out = bufferSize;
        if (result) {
            // the inflate result is taken as the output size here
            int size = this.stream.inflate(1);
            byte[] output = new byte[size];
            System.arraycopy(this.outputBuffer, 0, output, 0, size);
            return output;
        }

        int status;
        // The compressing flag chooses whether the stream deflates or inflates.
        if (this.compressing) {
            status = this.stream.deflate(1);
        } else {
            status = this.stream.inflate(1);
        }

        byte[] output;
        if (status == ZlibStream.Z_OK) {
            // The output size is the space the call used; for example, if avail_out falls from
            // 131072 to 131000, 72 bytes are copied.
            output = new byte[bufferSize - this.stream.avail_out];
            System.arraycopy(this.outputBuffer, 0, output, 0, output.length);
        } else {
            // Any status other than Z_OK ends the call with an unchecked exception carrying
            // errorMessage.
            throw new RuntimeException(errorMessage);
        }

        return output;
    }
}
