/*
 * Builds an SSH.com RSA private key record by hand, encrypts it with 3DES-CBC using a stub key
 * factory, decrypts it, and restores the RSA exponents and modulus. It then checks that a record
 * made with cipher "none" reports itself encrypted and cannot be decrypted. Finally it checks that
 * reading an armoured key file ends in an exception before any key pair is built, for both the RSA
 * and DSA readers.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class SSHComFormatTest {

    @Test
    void encryptsDecryptsAndRestoresAnRsaRecordButStopsOnBlankNames() throws Exception {
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = new BigInteger("1234567890abcdef", 16);
        BigInteger n = new BigInteger("fedcba0987654321", 16);
        ByteArrayOutputStream mpints = new ByteArrayOutputStream();
        for (BigInteger value : new BigInteger[] {e, d, n}) {
            // SSH.com mpints: a bit count, then the unsigned bytes
            int length = (value.bitLength() + 7) / 8;
            byte[] bytes = value.toByteArray();
            SshUint32.writeIntTo(value.bitLength(), mpints);
            mpints.write(bytes, bytes.length - length, length);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(mpints.toByteArray(), data);
        // Pads to a multiple of 8, the 3DES block size. A size that is already a multiple still
        // gets 8 zero bytes, since 8 - 0 = 8.
        data.write(new byte[8 - data.size() % 8]);
        // Returns keys and IVs of whatever size the cipher asks for.
        IKeyFactory keys = new IKeyFactory() {
            public Key createKey(String algorithm, int length) {
                return new SecretKeySpec(new byte[length], algorithm);
            }

            public byte[] createIv(int blockSize) {
                return new byte[blockSize];
            }
        };
        // The header map is empty; only the cipher name and key data matter here.
        Record encrypted = new Record("if-modn", "none", new HashMap(), data.toByteArray())
                .encrypt("3des-cbc", new CipherFactory(), keys);
        // Encryption must actually change the bytes.
        assertFalse(Arrays.equals(data.toByteArray(), encrypted.getKeyPairData()));
        KeyPairSpec spec = new RSAFormat().restoreKeyPair(encrypted.decrypt(new CipherFactory(), keys));
        assertEquals(e, ((RSAPublicKeySpec) spec.getPublicKeySpec()).getPublicExponent());
        assertEquals(d, ((RSAPrivateKeySpec) spec.getPrivateKeySpec()).getPrivateExponent());
        assertEquals(n, ((RSAPrivateKeySpec) spec.getPrivateKeySpec()).getModulus());

        // Record.NO_ENCRYPTION is blank, so "none" counts as a cipher, which is unknown
        Record plain = new Record("if-modn", "none", new HashMap(), data.toByteArray());
        assertTrue(plain.isEncrypted());
        assertThrows(FormatException.class, () -> plain.decrypt(new CipherFactory(), keys));

        // the file is read up to the key type, a string in the blank DataReader charset
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        SshUint32.writeIntTo(0x3f6ff9eb, blob);
        SshUint32.writeIntTo(0, blob);
        SshString.writeValue("if-modn".getBytes(StandardCharsets.US_ASCII), blob);
        // Armour lines around the MIME Base64 body, with a Comment header.
        String file = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----\nComment: \"k\"\n"
                + Base64.getMimeEncoder().encodeToString(blob.toByteArray()) + "\n---- END SSH2 ENCRYPTED PRIVATE KEY ----\n";
        assertThrows(UnsupportedEncodingException.class, () -> new RSAFormat().read(
                new ByteArrayInputStream(file.getBytes(StandardCharsets.US_ASCII)), ""));
        // The DSA reader is expected to reject the file with a FormatException.
        assertThrows(FormatException.class, () -> new DSAFormat().read(
                new ByteArrayInputStream(file.replace("P2/", "P3/").getBytes(StandardCharsets.US_ASCII)), ""));
    }
}
