/*
 * Derives symmetric keys from a passphrase by chained hashing. Each 16-byte block of key material
 * is the digest of the passphrase bytes followed by every key byte made so far. The result is then
 * cut to the requested byte length. The passphrase is encoded to bytes once at construction and
 * decoded back when asked for. createIv returns a zero-filled array of the requested size.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    /**
     * Kept as encoded bytes because each key block hashes these bytes directly.
     */
    private final byte[] passphraseBytes;
    /**
     * The number of bytes taken from each digest; key buffers are rounded to this size, so the
     * digest must produce at least 16 bytes.
     */
    private static final int blockSize = 16;
    private static final String digestAlgorithm;
    private static final String charset;
    private static final String lengthErrorMessage;

    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull(passphrase);

        try {
            // An encoding failure is rethrown unchecked, keeping only its message.
            passphraseBytes = passphrase.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int length) {
        int flag = SSHComFormat.flag;
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            // The buffer covers whole blocks so each loop pass fills exactly 16 bytes; for
            // example, a length of 24 gives a 32-byte buffer, two passes, and 24 bytes kept.
            byte[] key = new byte[roundUpKeyLength(length)];
            // Each block is the digest of the passphrase followed by all previously derived key bytes
            for (int i = 0; i <= key.length - blockSize; i += blockSize) {
                digest.update(passphraseBytes);
                // On the first pass i is 0, so only the passphrase is hashed; digest() resets the
                // MessageDigest, so each pass starts fresh.
                digest.update(key, 0, i);
                System.arraycopy(digest.digest(), 0, key, i, blockSize);
                if (flag != 0)
                    break;
            }
            // length is in bytes; any block bytes past it are left out of the key.
            return new SecretKeySpec(key, 0, length, algorithm);
        } catch (Exception e) {
            // Any failure, including an unknown digest name, becomes an unchecked exception
            // carrying only the message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int blockSize) {
        Preconditions.checkMinValue(blockSize, 0L, lengthErrorMessage);

        return new byte[blockSize];
    }

    // At least one block, rounded up to a whole number of blocks
    private int roundUpKeyLength(int keyLengthBytes) {
        int flag = SSHComFormat.flag;
        int length = keyLengthBytes;
        if (flag == 0) {
            // Short lengths grow to one block and others round up: 5 becomes 16, 16 stays 16, and
            // 20 becomes 32 through the remainder step below.
            length = length > blockSize ? keyLengthBytes : blockSize;
        }
        int remainder = length % blockSize;
        if (flag == 0) {
            if (remainder != 0) {
                length += blockSize - remainder;
            }
            return length;
        }
        return remainder;
    }

    static {
        lengthErrorMessage = new String("".toCharArray()).intern();
        digestAlgorithm = new String("".toCharArray()).intern();
        charset = new String("".toCharArray()).intern();
    }
}
