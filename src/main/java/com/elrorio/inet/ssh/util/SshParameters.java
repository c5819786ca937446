package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.connection.ConnectionParameters;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * Where and as whom to connect by SSH: the host and port, the user with a
 * password or a private key file, the verifier of the host key, the channel
 * parameters and the reading timeout.
 */
public class SshParameters {

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    /**
     * Null leaves the created user without a key pair.
     */
    private File privateKeyFile;
    private String passphrase;
    private HostKeyVerifier hostKeyVerifier;
    /**
     * Created with these parameters and handed out by reference, so changes made by callers apply
     * here.
     */
    private final ConnectionParameters connectionParameters = new ConnectionParameters();
    private long readingTimeout;

    /**
     * The private key and the host key verifier stay null until their setters are called.
     */
    public SshParameters(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Sets the private key file (SSH.com format) and its passphrase.
     */
    public void setPrivateKey(File privateKeyFile, String passphrase) {
        this.privateKeyFile = privateKeyFile;
        this.passphrase = passphrase;
    }

    /**
     * The user to authenticate, with the key pair of the private key file if
     * one is set.
     */
    public User createUser() throws IOException {
        // The key file is read again on every call, so a changed file or passphrase is picked up,
        // and every call can fail on a bad file.
        KeyPair keyPair = null;
        if (privateKeyFile != null) {
            InputStream in = new FileInputStream(privateKeyFile);
            try {
                // Only SSH.com RSA key files are read. A GeneralSecurityException becomes a
                // FormatException, so callers see only IOException.
                keyPair = new RSAFormat().read(in, passphrase).createKeyPair();
            } catch (GeneralSecurityException e) {
                throw new FormatException(e.toString());
            } finally {
                // The stream is closed whether reading succeeds or fails.
                in.close();
            }
        }
        return new User(user, password, keyPair);
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        this.hostKeyVerifier = hostKeyVerifier;
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    /**
     * The time in milliseconds a read waits for the server, 0 for no limit.
     */
    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }
}
