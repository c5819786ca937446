/*
 * A javax.crypto Mac backed by a private engine that ignores all input and yields an empty tag.
 */
package com.elrorio.inet.ssh.transport.mac;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "none" MAC: zero bytes long. It initialises itself, so that it can be
 * updated and finished as it is.
 */
public class NullMac extends Mac {

    public NullMac() {
        super(new NullMacSpi(), null, "");
        try {
            // Mac refuses update and doFinal until init has run, so init is called here; the
            // one-byte key is used because SecretKeySpec rejects an empty array, and the engine
            // never reads it.
            init(new SecretKeySpec(new byte[1], ""));
        } catch (Exception e) {
            // Checked failures from init become unchecked, so the constructor declares no
            // exceptions.
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static final class NullMacSpi extends MacSpi {

        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
        }

        protected void engineUpdate(ByteBuffer input) {
            // Moving the position to the limit marks the whole buffer as consumed, as a caller of
            // update expects.
            input.position(input.limit());
        }

        protected byte[] engineDoFinal() {
            // An empty array, matching the length of 0 from engineGetMacLength.
            return new byte[0];
        }

        protected void engineReset() {
        }
    }
}
