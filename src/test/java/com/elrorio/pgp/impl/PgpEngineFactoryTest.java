/*
 * Tests PgpEngineFactory's encryptors, decryptors, signers, verifiers and converters. A key ring
 * is made once in generateKeys with the BC provider: the secret ring, a public ring rebuilt from
 * the encoded public key alone, and the private key unlocked with PASS. Jobs that need no key are
 * run as full round trips. Jobs that need a key are checked to fail either at construction with
 * IllegalArgumentException or later with a NoSuchProviderException somewhere in the cause chain,
 * which stopsAtBlankProvider searches for.
 */
package com.elrorio.pgp.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.pgp.ConversionException;
import com.elrorio.pgp.CryptoException;
import com.elrorio.pgp.Decryptor;
import com.elrorio.pgp.EncryptionException;
import com.elrorio.pgp.PgpFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The provider and algorithm names are blank hidden strings: each job is run
 * up to the call that needs one. Test keys and messages are made with the
 * provider the factory registers.
 */
class PgpEngineFactoryTest {

    /**
     * This passphrase protects every secret key generateRing makes, and it is also given to the
     * decryptors.
     */
    private static final char[] PASS = "secret".toCharArray();
    private static final byte[] DATA = "hello pgp".getBytes();
    private static final PgpFactory FACTORY = new PgpEngineFactory();
    private static PGPSecretKeyRing secretRing;
    private static PGPPublicKeyRing publicRing;
    private static PGPPrivateKey privateKey;

    @BeforeAll
    static void generateKeys() throws Exception {
        secretRing = generateRing("alice");
        // The public ring is rebuilt from the encoded master public key only, so it carries no
        // secret material.
        publicRing = new PGPPublicKeyRing(secretRing.getPublicKey().getEncoded());
        privateKey = secretRing.getSecretKey().extractPrivateKey(PASS, "BC");
    }

    /**
     * Wraps a 1024-bit RSA key pair as an RSA_GENERAL PGP key, self-certifies it for the user id,
     * and protects the secret part with CAST5 under PASS.
     */
    private static PGPSecretKeyRing generateRing(String userId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PGPKeyPair pair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, userId, PGPEncryptedData.CAST5,
                PASS, true, null, null, new SecureRandom(), "BC").generateSecretKeyRing();
    }

    /**
     * Walks the cause chain, because the provider error arrives wrapped in the factory's own
     * exceptions.
     */
    private static boolean stopsAtBlankProvider(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof NoSuchProviderException) {
                return true;
            }
        }
        return false;
    }

    @Test
    void compressedLiteralLayersRoundTripWithoutKeys(@TempDir Path dir) throws Exception {
        File plain = dir.resolve("plain.txt").toFile();
        File armored = dir.resolve("plain.txt.asc").toFile();
        File restored = dir.resolve("restored.txt").toFile();
        Files.write(plain.toPath(), DATA);
        // With no public key and no private key the encryptor neither encrypts nor signs, yet the
        // file must still come out armored and decrypt back to the input.
        FACTORY.createEncryptor(null, null, "alice", true, true, true).encryptFile(plain, armored);
        assertTrue(new String(Files.readAllBytes(armored.toPath())).startsWith("-----BEGIN PGP MESSAGE-----"));
        // This decryptor has no secret ring; it is used for both the armored file and the binary
        // bytes below.
        Decryptor decryptor = FACTORY.createDecryptor(null, PASS, null);
        decryptor.decryptFile(armored, restored);
        assertArrayEquals(DATA, Files.readAllBytes(restored.toPath()));

        byte[] binary = FACTORY.createEncryptor(null, null, "alice", false, false, false).encryptBytes(DATA);
        assertArrayEquals(DATA, decryptor.decryptBytes(binary));
    }

    @Test
    void encryptStreamKeepsDataOfUnknownLengthAndReportsAFailingSink() throws Exception {
        // a gzip stream does not know how much it will give
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the GZIPInputStream below sees a complete
        // stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(DATA);
        }
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        FACTORY.createEncryptor(null, null, "alice", false, false, false)
                .encryptStream(new GZIPInputStream(new ByteArrayInputStream(gzipped.toByteArray())), encrypted);
        assertArrayEquals(DATA, FACTORY.createDecryptor(null, PASS, null).decryptBytes(encrypted.toByteArray()));

        // a disk that fills up while the last packets are written
        OutputStream full = new OutputStream() {
            // Eight writes succeed, and the ninth finds room at 0 and throws, so the failure
            // happens partway through the output.
            private int room = 8;

            @Override
            public void write(int b) throws IOException {
                if (room-- == 0) {
                    throw new IOException("disk full");
                }
            }
        };
        // The sink's IOException must reach the caller as an EncryptionException.
        assertThrows(EncryptionException.class, () -> FACTORY.createEncryptor(null, null, "alice", false, true, true)
                .encryptStream(new ByteArrayInputStream(DATA), full));
    }

    @Test
    void encryptForPublicKeyStopsAtBlankProvider() {
        // Giving a public key forces the encryptor to reach the provider, so the failure must
        // carry NoSuchProviderException.
        EncryptionException e = assertThrows(EncryptionException.class, () ->
                FACTORY.createEncryptor(publicRing.getPublicKey(), null, "alice", true, true, true).encryptBytes(DATA));
        assertTrue(stopsAtBlankProvider(e));
        // a signing key needs its algorithm name, which is blank as well
        assertThrows(IllegalArgumentException.class, () ->
                FACTORY.createEncryptor(publicRing.getPublicKey(), privateKey, "alice", true, true, true));
    }

    @Test
    void decryptWithSecretKeyFindsItsPacketThenStopsAtBlankProvider() throws Exception {
        // The decryptor gets both rings, so it can look for the key packet that matches its secret
        // key.
        Decryptor decryptor = FACTORY.createDecryptor(secretRing, PASS, publicRing);
        CryptoException e = assertThrows(CryptoException.class,
                () -> decryptor.decryptBytes(encryptWithBc(publicRing.getPublicKey())));
        assertTrue(stopsAtBlankProvider(e));

        // a message for another key, and one that is not encrypted at all
        PGPPublicKey otherKey = generateRing("bob").getPublicKey();
        // A message for an unrelated key has no packet this ring can open, and the cause must be
        // NoEncryptedDataException.
        e = assertThrows(CryptoException.class, () -> decryptor.decryptBytes(encryptWithBc(otherKey)));
        assertInstanceOf(NoEncryptedDataException.class, e.getCause());
        // With no keys the output is not encrypted, and decrypting it must fail with an
        // IOException as the cause.
        byte[] notEncrypted = FACTORY.createEncryptor(null, null, "alice", false, true, false).encryptBytes(DATA);
        e = assertThrows(CryptoException.class, () -> decryptor.decryptBytes(notEncrypted));
        assertInstanceOf(IOException.class, e.getCause());
    }

    /**
     * Nests the layers as encryption (CAST5 with the integrity flag set) around ZIP compression
     * around a binary literal packet; closing them innermost first lets each layer finish before
     * its wrapper does.
     */
    private static byte[] encryptWithBc(PGPPublicKey key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, true,
                new SecureRandom(), "BC");
        generator.addMethod(key);
        OutputStream encrypted = generator.open(out, new byte[1024]);
        PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        OutputStream literal = new PGPLiteralDataGenerator().open(compressor.open(encrypted), PGPLiteralData.BINARY,
                "data", DATA.length, new Date());
        literal.write(DATA);
        literal.close();
        compressor.close();
        encrypted.close();
        return out.toByteArray();
    }

    @Test
    void signVerifyAndCertifyStopAtBlankNames() throws Exception {
        // Both fail while they are being constructed, before any data is given to them.
        assertThrows(IllegalArgumentException.class, () -> FACTORY.createProcessor(privateKey, "alice"));
        assertThrows(IllegalArgumentException.class, () -> FACTORY.createKeyConverter(privateKey));
        // The detached signer gets as far as processing and fails there with an IOException.
        assertThrows(IOException.class, () ->
                new PgpDetachedSigner(privateKey, PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA1, "alice")
                        .process(DATA, true));
        // Certifying a key must fail with a ConversionException that has the provider error in its
        // cause chain.
        ConversionException c = assertThrows(ConversionException.class, () ->
                new PgpKeyCertifier(privateKey, PGPPublicKey.RSA_GENERAL).convertKey(publicRing.getPublicKey()));
        assertTrue(stopsAtBlankProvider(c));

        // an armored detached signature is parsed before the provider is needed
        PGPSignatureGenerator generator = new PGPSignatureGenerator(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA1, "BC");
        generator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
        generator.update(DATA);
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        ArmoredOutputStream armor = new ArmoredOutputStream(signature);
        generator.generate().encode(armor);
        armor.close();
        IOException v = assertThrows(IOException.class,
                () -> FACTORY.createVerifier(publicRing).verify(DATA, signature.toByteArray()));
        assertTrue(stopsAtBlankProvider(v));
    }
}
