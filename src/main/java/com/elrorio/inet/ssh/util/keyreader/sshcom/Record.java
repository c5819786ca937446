/*
 * Holds one stored key entry: the key algorithm name, the encryption algorithm name, a map of
 * named comments, and the key pair bytes. The encryption name is compared with NO_ENCRYPTION,
 * ignoring case, to tell whether the data is encrypted. decrypt and encrypt run the data through a
 * cipher from CipherFactory, keyed through IKeyFactory. Each returns a new record and does not
 * change this one; a decrypted record is marked with NO_ENCRYPTION.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {
    private final String algorithm;
    private final String encryptionAlgorithm;
    /**
     * A raw map keyed by comment name; getComment casts its values to String.
     */
    private final Map comments;
    private final byte[] keyPairData;
    public static final String NO_ENCRYPTION;
    private static final String[] messages;

    public Record(String algorithm, String encAlgorithm, Map comments, byte[] keyPairData) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encAlgorithm);
        Preconditions.checkNotNull(comments);
        Preconditions.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        encryptionAlgorithm = encAlgorithm;
        // Makes a shallow copy of the map and a copy of the array, so later changes the caller
        // makes to either do not reach this record.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        boolean result = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if (SSHComFormat.flag == 0) {
            result = !result;
        }
        return result;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        // Returns null for a name with no entry.
        return (String) comments.get(name);
    }

    public Iterator comments() {
        // Iterates the comment names only; use getComment to fetch the values.
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // Returns a copy, so callers cannot change the stored bytes.
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        if (SSHComFormat.flag == 0) {
            Preconditions.checkNotNull(cipherFactory);
            Preconditions.checkNotNull(keyFactory);
            // An unencrypted record is returned as is, and no cipher is created.
            if (!isEncrypted()) {
                return this;
            }
        }
        try {
            // The cipher is chosen by the stored encryption name and keyed through keyFactory;
            // doFinal processes the whole blob in one call.
            byte[] decrypted = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, decrypted);
        } catch (Exception e) {
            // Any failure from creating or running the cipher becomes a FormatException carrying
            // only the message.
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkString(encryptionAlgorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        try {
            // The stored bytes are encrypted as they are, whatever the record's current encryption
            // name.
            byte encrypted[] = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            // The algorithm name and comments carry over; only the data and the encryption name
            // change.
            return new Record(algorithm, encryptionAlgorithm, comments, encrypted);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // The text starts with the algorithm name, and the rest comes from the messages table,
        // with the last part chosen by isEncrypted.
        StringBuilder result = new StringBuilder().append(algorithm);
        String filePrefix = messages[0];
        if (SSHComFormat.flag == 0) {
            result = result.append(filePrefix);
            filePrefix = isEncrypted() ? messages[2] : messages[1];
        }
        return result.append(filePrefix).toString();
    }

    static {
        NO_ENCRYPTION = new String("".toCharArray()).intern();
        messages = new String[3];
        messages[0] = new String("".toCharArray()).intern();
        messages[1] = new String("".toCharArray()).intern();
        messages[2] = new String("".toCharArray()).intern();
    }
}
