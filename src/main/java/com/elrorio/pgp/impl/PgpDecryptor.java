/*
 * Decrypts PGP data from a file, a byte array or a stream, using the given secret key ring,
 * passphrase and public key ring. All three entry points feed the protected decrypt, which wraps
 * the input in a PgpDecryptingInputStream, copies it to the output and closes it. Any exception is
 * wrapped in a CryptoException.
 */
package com.elrorio.pgp.impl;

import com.elrorio.pgp.CryptoException;
import com.elrorio.pgp.Decryptor;
import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpDecryptor implements Decryptor {

    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeyRing;

    public PgpDecryptor(PGPSecretKeyRing secretKeyRing,
                        char[] passphrase,
                        PGPPublicKeyRing publicKeyRing) {
        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }

    @Override
    public void decryptFile(File in, File out) throws CryptoException {
        // Declared outside the try so that finally can reach whichever stream was opened; each
        // stays null if opening it failed.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(in);
            outputStream = new FileOutputStream(out);
            decrypt(inputStream, outputStream);
        } catch (Exception e) {
            throw new CryptoException(e);
        } finally {
            // Closes both streams in finally, so they are released whether decryption succeeds or
            // fails.
            Flags.closeQuietly(inputStream);
            Flags.closeQuietly(outputStream);
        }
    }

    @Override
    public byte[] decryptBytes(byte[] ciphered) throws CryptoException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(ciphered);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            decrypt(inputStream, outputStream);
            // The whole plaintext is held in memory before it is returned.
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    @Override
    public void decryptStream(InputStream ciphered, OutputStream out) throws CryptoException {
        try {
            decrypt(ciphered, out);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    protected void decrypt(InputStream inputStream, OutputStream outputStream) throws Exception {
        PgpDecryptingInputStream decryptingInputStream = new PgpDecryptingInputStream(inputStream,
                secretKeyRing,
                passphrase,
                publicKeyRing);
        // The copy runs to the end before the close, so outputStream already holds all the
        // plaintext when close runs; an exception from close still reaches the callers as a
        // CryptoException.
        Flags.copy(decryptingInputStream, outputStream);
        // closing verifies an embedded signature
        decryptingInputStream.close();
    }
}
