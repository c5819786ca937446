package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a private key file of the SSH.com format: between "---- BEGIN" and
 * "---- END" lines, "Name: value" headers and then the Base64 of a record
 * (magic number, length, key type, cipher name, key data), whose key data is
 * decrypted with the passphrase and turned into a key pair by the subclass.
 */
public abstract class SSHComFormat {

    public static int flag;

    private static final int MAGIC = 0x3f6ff9eb;

    /**
     * The JCA algorithm of the keys this format restores.
     */
    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    public KeyPairSpec read(InputStream in, String passphrase) throws IOException {
        Record record = readRecord(in);
        // The key data is decrypted before the subclass restores the key pair.
        return restoreKeyPair(record.decrypt(new CipherFactory(), new KeyFactory(passphrase)));
    }

    protected Record readRecord(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        Map comments = new HashMap();
        StringBuilder body = new StringBuilder();
        String line;
        // Everything before the BEGIN line is skipped. If no BEGIN line comes, the body stays
        // empty.
        while ((line = reader.readLine()) != null && !line.startsWith("---- BEGIN")) {
        }
        while ((line = reader.readLine()) != null && !line.startsWith("---- END")) {
            // A trailing backslash joins the next line on, and the backslash is dropped.
            for (String next; line.endsWith("\\") && (next = reader.readLine()) != null; ) {
                line = line.substring(0, line.length() - 1) + next;
            }
            int colon = line.indexOf(": ");
            // Lines holding ": " count as headers only until body text starts. After that they go
            // to the body.
            if (colon > 0 && body.length() == 0) {
                // Quotes are removed from header values.
                comments.put(line.substring(0, colon), line.substring(colon + 2).replace("\"", ""));
            } else {
                // Trimming keeps indentation out of the Base64 text.
                body.append(line.trim());
            }
        }
        DataReader data;
        try {
            data = new DataReader(new ByteArrayInputStream(Base64.getDecoder().decode(body.toString())));
        } catch (IllegalArgumentException e) {
            throw new FormatException(e.getMessage());
        }
        int magic = data.readInt();
        if (magic != MAGIC) {
            // A wrong magic number fails, with that number in hex as the message.
            throw new FormatException(Integer.toHexString(magic));
        }
        // The record length is read and skipped.
        data.readInt();
        String algorithm = data.readString();
        String encryptionAlgorithm = data.readString();
        return new Record(algorithm, encryptionAlgorithm, comments, data.readStringAsByteArray());
    }
}
