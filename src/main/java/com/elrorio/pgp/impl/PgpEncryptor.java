/*
 * Encryptor that holds fixed key, algorithm and option settings and runs each input through a new
 * PgpEncryptingOutputStream. Files are streamed from one file to another and labelled with the
 * input file's name, byte arrays go through in-memory streams, and caller streams are used
 * directly. Every failure is wrapped in EncryptionException.
 */
package com.elrorio.pgp.impl;

import com.elrorio.pgp.EncryptionException;
import com.elrorio.pgp.Encryptor;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class PgpEncryptor implements Encryptor {

    /**
     * A null key leaves the output unencrypted, and a null signingKey leaves it unsigned, as
     * PgpEncryptingOutputStream decides.
     */
    private final PGPPublicKey publicKey;
    private final int cipherAlgorithm;
    private final PGPPrivateKey signingKey;
    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final String signerUserId;
    private final boolean integrityProtected;
    private final boolean compressed;
    private final boolean armored;

    public PgpEncryptor(PGPPublicKey publicKey,
                        int cipherAlgorithm,
                        PGPPrivateKey signingKey,
                        int keyAlgorithm,
                        int hashAlgorithm,
                        String signerUserId,
                        boolean integrityProtected,
                        boolean compressed,
                        boolean armored) {
        this.publicKey = publicKey;
        this.cipherAlgorithm = cipherAlgorithm;
        this.signingKey = signingKey;
        this.keyAlgorithm = keyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        // The signer user ID is the only argument checked here.
        Preconditions.checkNotNull(signerUserId);
        this.signerUserId = signerUserId;
        this.integrityProtected = integrityProtected;
        this.compressed = compressed;
        this.armored = armored;
    }

    @Override
    public void encryptFile(File in, File out) throws EncryptionException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(in);
            outputStream = new FileOutputStream(out);
            // The input file's name becomes the file name stored in the literal data packet.
            encrypt(inputStream, outputStream, in.getName());
        } catch (Exception e) {
            throw new EncryptionException(e);
        } finally {
            // Both files are closed here even after a failure. On success the output was already
            // closed by the encrypting stream's close.
            Flags.closeQuietly(inputStream);
            Flags.closeQuietly(outputStream);
        }
    }

    @Override
    public byte[] encryptBytes(byte[] content) throws EncryptionException {
        try {
            // A null content array fails here and surfaces as an EncryptionException.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // In-memory and stream input have no file name, so the fixed strings constant is
            // stored as the literal packet's name.
            encrypt(inputStream, outputStream, strings);
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public void encryptStream(InputStream in, OutputStream out) throws EncryptionException {
        try {
            // Closing the encrypting stream also closes out, but in is left open for the caller.
            encrypt(in, out, strings);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    protected void encrypt(InputStream inputStream, OutputStream outputStream, String filename) throws Exception {
        boolean enabled = PgpDecryptingInputStream.enabled;
        // The current time becomes the literal packet's date, and inputStream.available() is
        // passed as the length.
        PgpEncryptingOutputStream encryptingOutputStream = new PgpEncryptingOutputStream(outputStream,
                cipherAlgorithm,
                publicKey,
                signingKey,
                keyAlgorithm,
                hashAlgorithm,
                signerUserId,
                filename,
                inputStream.available(),
                new Date(),
                integrityProtected,
                compressed,
                armored);
        Flags.copy(inputStream, encryptingOutputStream);
        // close writes the signature, the compression end, the integrity code and the armor
        // trailer, so the output is incomplete until it returns.
        encryptingOutputStream.close();
        // When the shared counter has been raised, the shared flag is set to the opposite of the
        // value read at the start of this call.
        if (Preconditions.counter != 0) {
            PgpDecryptingInputStream.enabled = !enabled;
        }
    }

    private static final String strings;

    static {
        // The text is built by XOR-ing each character with one of five constants chosen by
        // position modulo 5, and it serves as the literal packet name for input that is not a
        // file.
        char[] chars = "".toCharArray();
        for (int i = 0, n = chars.length; n > i; ++i) {
            char c = chars[i];
            int position = i % 5;
            chars[i] = (char) (c ^ (position == 0 ? 80 : (position == 1 ? 85 : (position == 2 ? 22 : (position == 3 ? 83 : 110)))));
        }

        strings = new String(chars).intern();
    }
}
