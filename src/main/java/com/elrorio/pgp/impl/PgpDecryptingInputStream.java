/*
 * Input stream that lazily unpacks an OpenPGP message on its first read. It decodes armor if
 * present, then decrypts the first encrypted entry whose key ID is in the secret key ring, or
 * reads the packets unencrypted when there is no ring. After that it unwraps one compression
 * layer, prepares one-pass signature checking when a public key ring is given, and serves the
 * literal data bytes. Each byte handed out is hashed into the signature, and close checks the
 * trailing signature and any integrity protection before closing both streams. The private setup
 * steps pass state to each other through mutable fields, so they must run in order.
 */
package com.elrorio.pgp.impl;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpDecryptingInputStream extends InputStream {

    /**
     * Raw input, which may be armored or binary; close always closes it, even when a check fails.
     */
    private final InputStream source;
    /**
     * When null, the input is read without decryption.
     */
    private final PGPSecretKeyRing secretKeyRing;
    /**
     * The caller's array is kept by reference and used to unlock the matching secret key.
     */
    private final char[] passphrase;
    /**
     * When null, no signature is checked, even if the message is signed.
     */
    private final PGPPublicKeyRing publicKeyRing;
    /**
     * Replaced as each layer is opened: first the outer packets, then the decrypted packets, then
     * the decompressed packets.
     */
    private PGPObjectFactory objectFactory;
    /**
     * The packet that the next setup step inspects.
     */
    private Object currentObject;
    private PGPEncryptedDataList encryptedDataList;
    private PGPPublicKeyEncryptedData encryptedData;
    private PGPPrivateKey privateKey;
    private PGPOnePassSignature onePassSignature;
    /**
     * Stays null until setup finishes, and it is the marker that tells init the setup has already
     * run.
     */
    private InputStream decryptedStream;
    public static boolean enabled;
    private static final String[] strings;

    static {
        // Each entry is turned into its final text by XOR-ing every character with one of five
        // constants, chosen by its position modulo 5, and is then interned. strings[0] is passed
        // as the provider name to Bouncy Castle, and the other entries are exception messages.
        String[] data = {"", "", "", "", ""};
        for (int index = 0; index < data.length; index++) {
            char[] chars = data[index].toCharArray();
            for (int i = 0, n = chars.length; n > i; ++i) {
                char c = chars[i];
                int position = i % 5;
                chars[i] = (char) (c ^ (position == 0 ? 78 : (position == 1 ? 91 : (position == 2 ? 13 : (position == 3 ? 54 : 19)))));
            }
            data[index] = new String(chars).intern();
        }
        strings = data;
    }

    public PgpDecryptingInputStream(InputStream source, PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
        // Only the source is required; the rings and the passphrase may each be null, which
        // switches off decryption or verification.
        Preconditions.checkNotNull(source);
        this.source = source;
        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }

    @Override
    public int read() throws IOException {
        // Setup is deferred to the first read, so constructing the stream does no I/O and cannot
        // fail on bad input.
        init();

        int b = decryptedStream.read();

        try {
            // At end of stream b is -1, which updateSignature ignores, so the end marker is never
            // hashed.
            updateSignature(b);
        } catch (Exception e) {
            throw Flags.toIOException(e);
        }

        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        init();

        int read = decryptedStream.read(buffer, offset, length);

        try {
            // read is -1 at end of stream and is then not hashed; otherwise exactly the bytes
            // returned to the caller go into the signature.
            updateSignature(buffer, offset, read);
        } catch (Exception e) {
            throw Flags.toIOException(e);
        }

        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            // If close is called before any read, onePassSignature and decryptedStream are both
            // null, so both checks are skipped and only the streams are closed.
            verifySignature();
            // encryptedData.verify compares the modification detection code carried with
            // integrity-protected data, so a tampered ciphertext fails here when the stream is
            // closed rather than during reads.
            if (decryptedStream != null && encryptedData != null && encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
                throw new IOException("Integrity check failed");
            }
        } catch (Exception e) {
            throw Flags.toIOException(e);
        } finally {
            Flags.closeQuietly(decryptedStream);
            Flags.closeQuietly(source);
        }
    }

    private void init() throws IOException {
        // When enabled is false, the first call runs the whole setup and later calls return here.
        // When it is set, setup is skipped and only openLiteralData runs, on every call.
        if (!enabled) {
            if (decryptedStream != null) {
                return;
            }
            try {
                // The order is fixed: each step reads the objectFactory and currentObject that the
                // step before it left behind.
                createObjectFactory();
                prepareDecryption();
                unwrapCompressed();
                initVerification();
            } catch (Exception e) {
                throw Flags.toIOException(e);
            }
        }
        try {
            openLiteralData();
        } catch (Exception e) {
            throw Flags.toIOException(e);
        }
    }

    private void createObjectFactory() throws Exception {
        // PGPUtil.getDecoderStream detects ASCII armor and removes it, and it passes binary input
        // through unchanged.
        InputStream inputStream = PGPUtil.getDecoderStream(source);
        objectFactory = new PGPObjectFactory(inputStream);
    }

    private void prepareDecryption() throws Exception {
        // without a secret key ring the data is read as is
        if (!enabled && secretKeyRing == null) {
            skipMarkers();
            return;
        }

        decryptPackets();
    }

    private void skipMarkers() throws Exception {
        // Marker packets carry no content and are skipped; running out of packets before a real
        // one appears is an error.
        do {
            currentObject = objectFactory.nextObject();
            if (currentObject == null) {
                throw new Exception(strings[3]);
            }
        } while (currentObject instanceof PGPMarker);
    }

    private void decryptPackets() throws Exception {
        findEncryptedDataList();
        selectEncryptedData();
        openDataStream();
    }

    private void findEncryptedDataList() throws IOException {
        Object o;
        // Packets before the encrypted data list are read and discarded. If the loop ends because
        // nextObject returned null, no list was found and an IOException follows. When enabled is
        // set, the condition never holds, so every packet is consumed.
        while ((o = objectFactory.nextObject()) != null) {
            if (o instanceof PGPEncryptedDataList && !enabled) {
                encryptedDataList = (PGPEncryptedDataList) o;
                break;
            }
        }

        if (o == null) {
            throw new IOException(strings[1]);
        }
    }

    private void selectEncryptedData() throws Exception {
        // Entries are tried in list order and the first one whose key ID is in the secret key ring
        // wins. Each entry is cast to PGPPublicKeyEncryptedData, so the list is expected to hold
        // only public-key entries.
        Iterator iterator = encryptedDataList.getEncryptedDataObjects();
        while (iterator.hasNext()) {
            encryptedData = (PGPPublicKeyEncryptedData) iterator.next();
            privateKey = findPrivateKey();
            if (privateKey != null) {
                return;
            }
        }

        throw new NoEncryptedDataException();
    }

    private PGPPrivateKey findPrivateKey() throws Exception {
        // A null result means only that this entry's key ID is not in the ring; a wrong passphrase
        // makes extractPrivateKey throw instead.
        long keyId = encryptedData.getKeyID();
        PGPSecretKey secretKey = secretKeyRing.getSecretKey(keyId);
        if (!enabled && secretKey == null) {
            return null;
        }
        return secretKey.extractPrivateKey(passphrase, strings[0]);
    }

    private void openDataStream() throws PGPException, NoSuchProviderException, IOException {
        // The decrypted stream is parsed as a new packet sequence, and its first packet becomes
        // currentObject for unwrapCompressed.
        InputStream decryptingStream = encryptedData.getDataStream(privateKey, strings[0]);
        objectFactory = new PGPObjectFactory(decryptingStream);
        currentObject = objectFactory.nextObject();
    }

    private void unwrapCompressed() throws Exception {
        // Only one level of compression is unwrapped; data that is not compressed leaves the
        // factory and currentObject unchanged.
        if (currentObject instanceof PGPCompressedData) {
            BufferedInputStream in = new BufferedInputStream(((PGPCompressedData) currentObject).getDataStream());
            objectFactory = new PGPObjectFactory(in);
            currentObject = objectFactory.nextObject();
        }
    }

    private void initVerification() throws Exception {
        if (!enabled) {
            // Verification is set up only when the packet after decryption and decompression is a
            // one-pass signature list and a public key ring was supplied; otherwise
            // onePassSignature stays null and no signature is checked.
            if (!(currentObject instanceof PGPOnePassSignatureList) || publicKeyRing == null) {
                return;
            }

            // Only the first one-pass signature in the list is used.
            onePassSignature = ((PGPOnePassSignatureList) currentObject).get(0);
        }
        PGPPublicKey publicKey = findVerificationKey();
        onePassSignature.initVerify(publicKey, strings[0]);
    }

    private PGPPublicKey findVerificationKey() throws Exception {
        PGPPublicKey publicKey = publicKeyRing.getPublicKey(onePassSignature.getKeyID());
        if (!enabled && publicKey == null) {
            // The exception message carries the key ID of the missing signer key.
            throw new MissingPublicKeyException(onePassSignature.getKeyID());
        }
        return publicKey;
    }

    private void openLiteralData() throws Exception {
        if (!enabled) {
            // Either the literal packet is already current, or it comes right after the one-pass
            // signature list, which is the order that PgpEncryptingOutputStream writes. In the
            // second case the next packet is cast, so anything other than literal data fails with
            // ClassCastException.
            if (currentObject instanceof PGPLiteralData) {
                decryptedStream = ((PGPLiteralData) currentObject).getInputStream();
                return;
            }
            if (currentObject instanceof PGPOnePassSignatureList) {
                Object literalData = objectFactory.nextObject();
                decryptedStream = ((PGPLiteralData) literalData).getInputStream();
                return;
            }
        } else if (currentObject instanceof PGPLiteralData) {
            Object literalData = objectFactory.nextObject();
            decryptedStream = ((PGPLiteralData) literalData).getInputStream();
        }
        // Reached for any other packet type, including null.
        throw new IOException(strings[4]);
    }

    private void updateSignature(int b) throws Exception {
        if (b != -1) {
            if (!enabled && onePassSignature == null) {
                return;
            }
            onePassSignature.update((byte) b);
        }
    }

    private void updateSignature(byte[] buffer, int offset, int length) throws Exception {
        if (length != -1) {
            if (!enabled && onePassSignature == null) {
                return;
            }
            onePassSignature.update(buffer, offset, length);
        }
    }

    /**
     * The signature list packet follows the literal data in the stream, so this read must happen
     * after the literal data has been consumed. Only its first signature is checked against the
     * one-pass signature.
     */
    private void verifySignature() throws Exception {
        Object signatures = onePassSignature;
        if (!enabled) {
            if (signatures == null) {
                return;
            }
            signatures = objectFactory.nextObject();
        }

        PGPSignatureList signatureList = (PGPSignatureList) signatures;
        if (!onePassSignature.verify(signatureList.get(0))) {
            throw new IOException(strings[2]);
        }
    }
}
