/*
 * Output stream that builds an OpenPGP message in layers around a sink. From the outside in, it
 * applies optional buffered ASCII armor, public-key encryption when a key is given, a
 * compressed-data packet that is ZIP or uncompressed, an optional one-pass signature header, and a
 * binary literal data packet. Every layer is opened in the constructor, so the header packets
 * exist before any data arrives. Writes go to the literal layer and also into the signature hash,
 * and close finishes the layers innermost first, adding the signature packet after the literal
 * data.
 */
package com.elrorio.pgp.impl;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class PgpEncryptingOutputStream extends OutputStream {

    private final OutputStream sink;
    /**
     * The armored wrapper when armor is on, otherwise the same object as sink.
     */
    private final OutputStream outerStream;
    private final OutputStream encryptedStream;
    private final OutputStream compressedStream;
    private final OutputStream literalStream;
    /**
     * Null when there is no signing key, and every signature step then does nothing.
     */
    private final PGPSignatureGenerator signatureGenerator;

    public PgpEncryptingOutputStream(OutputStream sink, int cipherAlgorithm, PGPPublicKey publicKey, PGPPrivateKey signingKey, int keyAlgorithm, int hashAlgorithm, String signerUserId, String name, long length, Date date, boolean integrityCheck, boolean compress, boolean armor) throws Exception {
        // Reads the shared flag once at entry; when it is set, Preconditions.counter is raised
        // after construction, and PgpEncryptor.encrypt checks that counter.
        boolean enabled = PgpDecryptingInputStream.enabled;
        Preconditions.checkNotNull(sink);

        this.sink = armor ? new BufferedOutputStream(sink) : sink;
        this.outerStream = armor ? new ArmoredOutputStream(this.sink) : this.sink;
        // Each layer wraps the one created before it, so this order fixes the packet nesting. The
        // signature header must be written into compressedStream before the literal packet is
        // opened there.
        this.encryptedStream = createEncryptedLayer(outerStream, cipherAlgorithm, publicKey, integrityCheck);
        this.compressedStream = createCompressedLayer(encryptedStream, compress);
        this.signatureGenerator = createSignatureGenerator(compressedStream, signingKey, keyAlgorithm, hashAlgorithm, signerUserId);
        // Passing a buffer instead of a length makes Bouncy Castle write the literal data as
        // partial-length chunks, so the total size need not be known in advance.
        this.literalStream = new PGPLiteralDataGenerator().open(compressedStream, PGPLiteralData.BINARY, name, date, new byte[1024]);
        if (enabled) {
            Preconditions.counter++;
        }
    }

    @Override
    public void write(int b) throws IOException {
        literalStream.write(b);
        try {
            // The signature covers the plaintext exactly as written, before compression and
            // encryption.
            updateSignature(b);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        literalStream.write(b, off, len);
        try {
            updateSignature(b, off, len);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The order is required: closing the literal packet ends it, the signature packet must
            // follow it inside the compressed layer, and each outer layer's trailer (compression
            // end, integrity code, armor checksum) can only be written once the layer inside it is
            // finished.
            literalStream.close();
            finishSignature();
            compressedStream.close();
            encryptedStream.close();
            outerStream.close();
            sink.close();
        } catch (Exception e) {
            throw wrapException(e);
        } finally {
            // These quiet closes release every layer even when a step above threw partway through.
            Flags.closeQuietly(literalStream);
            Flags.closeQuietly(compressedStream);
            Flags.closeQuietly(encryptedStream);
            Flags.closeQuietly(outerStream);
            Flags.closeQuietly(sink);
        }
    }

    private IOException wrapException(Exception e) {
        // Keeps the original message and attaches the original exception as the cause.
        IOException ioException = new IOException(e.getMessage());
        ioException.initCause(e);
        return ioException;
    }

    private OutputStream createEncryptedLayer(OutputStream sink,
                                              int cipherAlgorithm,
                                              PGPPublicKey publicKey,
                                              boolean integrityCheck) throws Exception {
        // With no public key the output is not encrypted, and the compressed layer writes straight
        // to the given stream.
        if (publicKey == null) {
            return sink;
        }

        // A fresh SecureRandom supplies the session key, and the integrity flag makes Bouncy
        // Castle append a modification detection code on close.
        PGPEncryptedDataGenerator dataGenerator =
                new PGPEncryptedDataGenerator(cipherAlgorithm, integrityCheck, new SecureRandom(), strings);
        dataGenerator.addMethod(publicKey);
        return dataGenerator.open(sink, new byte[1024]);
    }

    private OutputStream createCompressedLayer(OutputStream sink, boolean compress) throws Exception {
        // Even with compression off, an uncompressed compressed-data packet is still written, so
        // readers always find this layer.
        int algorithm = compress ? CompressionAlgorithmTags.ZIP : CompressionAlgorithmTags.UNCOMPRESSED;
        // The buffer also holds the signature header written next; closing it flushes the buffer
        // before the compression packet is finished.
        return new BufferedOutputStream(new PGPCompressedDataGenerator(algorithm).open(sink));
    }

    private PGPSignatureGenerator createSignatureGenerator(OutputStream sink,
                                                           PGPPrivateKey signingKey,
                                                           int keyAlgorithm,
                                                           int hashAlgorithm,
                                                           String userId) throws Exception {
        // No signing key means no one-pass header and no trailing signature packet.
        if (signingKey == null) {
            return null;
        }

        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, strings);
        signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);

        if (!PgpDecryptingInputStream.enabled) {
            if (userId != null) {
                PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
                // The signer user ID goes into the hashed subpackets, so the signature covers it;
                // it is added only when a user ID is given.
                subpacketGenerator.setSignerUserID(false, userId);
                signatureGenerator.setHashedSubpackets(subpacketGenerator.generate());
            }

            // The one-pass header comes before the literal packet so that a reader can start
            // hashing while it reads; false marks it as not nested.
            signatureGenerator.generateOnePassVersion(false).encode(sink);
        }

        return signatureGenerator;
    }

    private void updateSignature(int b) throws Exception {
        if (!PgpDecryptingInputStream.enabled && signatureGenerator == null) {
            return;
        }
        signatureGenerator.update((byte) b);
    }

    private void updateSignature(byte[] buffer, int offset, int length) throws Exception {
        if (!PgpDecryptingInputStream.enabled && signatureGenerator == null) {
            return;
        }
        signatureGenerator.update(buffer, offset, length);
    }

    private void finishSignature() throws Exception {
        if (!PgpDecryptingInputStream.enabled && signatureGenerator == null) {
            return;
        }
        // Written into compressedStream after literalStream is closed, so the signature packet
        // follows the literal data.
        signatureGenerator.generate().encode(compressedStream);
    }

    private static final String strings;

    static {
        // The text is built by XOR-ing each character with one of five constants chosen by
        // position modulo 5, and it is passed as the provider name to the encryption and signature
        // generators.
        char[] chars = "".toCharArray();
        for (int i = 0, n = chars.length; n > i; ++i) {
            char c = chars[i];
            int position = i % 5;
            chars[i] = (char) (c ^ (position == 0 ? 70 : (position == 1 ? 61 : (position == 2 ? 71 : (position == 3 ? 79 : 9)))));
        }

        strings = new String(chars).intern();
    }
}
