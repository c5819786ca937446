package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Makes the cipher that a key file names, keyed by an {@link IKeyFactory}.
 * Key files of the SSH.com format are encrypted with "3des-cbc".
 */
public class CipherFactory {

    public Cipher createDecipher(String encryptionAlgorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return createCipher(Cipher.DECRYPT_MODE, encryptionAlgorithm, keyFactory);
    }

    public Cipher createEncipher(String encryptionAlgorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return createCipher(Cipher.ENCRYPT_MODE, encryptionAlgorithm, keyFactory);
    }

    private Cipher createCipher(int mode, String encryptionAlgorithm, IKeyFactory keyFactory)
            throws GeneralSecurityException {
        // Only "3des-cbc" is accepted. Any other name fails, with that name as the message.
        if (!encryptionAlgorithm.equals("3des-cbc")) {
            throw new GeneralSecurityException(encryptionAlgorithm);
        }
        // With NoPadding, the data must be a whole number of 8-byte blocks.
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        // Triple DES takes a 24-byte key and an 8-byte IV, which is one block.
        cipher.init(mode, keyFactory.createKey("DESede", 24), new IvParameterSpec(keyFactory.createIv(8)));
        return cipher;
    }
}
