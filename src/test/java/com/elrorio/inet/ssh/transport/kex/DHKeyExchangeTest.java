/*
 * Checks the Diffie-Hellman exchange and the host key formats. Two DHKeyExchange instances must
 * reach the same shared secret from each other's public values. Key derivation is then recomputed
 * by hand with SHA-1 and compared with deriveKey for a 24-byte key, which needs a second hash
 * block. The second test generates RSA and DSA key pairs, round-trips their public keys through
 * wire blobs, and signs and verifies data.
 */
package com.elrorio.inet.ssh.transport.kex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DHKeyExchangeTest {

    @Test
    void agreesOnTheSecretAndDerivesKeysPerRfc4253() throws Exception {
        DHKeyExchange client = new DHKeyExchange(null);
        DHKeyExchange server = new DHKeyExchange(null);
        BigInteger secret = client.computeSharedSecret(server.getPublicValue());
        assertEquals(secret, server.computeSharedSecret(client.getPublicValue()));
        // For the first key exchange the session id is the exchange hash itself, so hash serves as
        // both H and session_id below.
        byte[] hash = client.computeExchangeHash("SSH-2.0-c", "SSH-2.0-s", new byte[] {20}, new byte[] {20},
                new byte[] {1}, server.getPublicValue());

        // K1 = HASH(K || H || "C" || session_id), K2 = HASH(K || H || K1)
        ByteArrayOutputStream kh = new ByteArrayOutputStream();
        SshMpint.writeValue(secret, kh);
        kh.write(hash);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(kh.toByteArray());
        sha1.update((byte) 'C');
        // digest(hash) appends session_id and finishes K1.
        byte[] k1 = sha1.digest(hash);
        // digest resets the MessageDigest, so K2 starts again from K || H.
        sha1.update(kh.toByteArray());
        byte[] k2 = sha1.digest(k1);
        // 24 bytes is more than SHA-1's 20, so the first 20 bytes are K1 and the last 4 are the
        // start of K2.
        byte[] key = client.deriveKey('C', hash, 24);
        assertArrayEquals(k1, Arrays.copyOf(key, 20));
        assertArrayEquals(Arrays.copyOf(k2, 4), Arrays.copyOfRange(key, 20, 24));
        // A public value of 1 is expected to be refused with a TransportException.
        assertThrows(TransportException.class, () -> client.computeSharedSecret(BigInteger.ONE));
    }

    @Test
    void checksHostKeyBlobsAndSignatures() throws Exception {
        KeyFormat[] formats = {new RSAKeyFormat(), new DSSKeyFormat()};
        byte[][] blobs = new byte[2][];
        for (int i = 0; i < formats.length; i++) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(i == 0 ? "RSA" : "DSA");
            // 1024-bit keys; for DSA this gives the 160-bit q, so r and s fit in 20 bytes each.
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            blobs[i] = formats[i].format(pair.getPublic());
            assertEquals(pair.getPublic(), formats[i].parse(blobs[i]));
            // A signature blob is a string holding the algorithm name followed by a string of
            // signature bytes. For ssh-dss that is 4 + 7 + 4 + 40 bytes.
            byte[] signature = formats[i].sign(new byte[] {1, 2}, pair.getPrivate());
            assertTrue(formats[i].verify(signature, new byte[] {1, 2}, formats[i].parse(blobs[i])));
            assertFalse(formats[i].verify(signature, new byte[] {1, 3}, pair.getPublic()));
            // ssh-dss signatures are r and s in 20 bytes each
            assertTrue(i == 0 || signature.length == 4 + 7 + 4 + 40);
        }
        // An RSA blob must not be accepted by the DSS format.
        assertThrows(TransportException.class, () -> formats[1].parse(blobs[0]));
    }
}
