/*
 * Builds one SFTP session in connect. It opens the SSH transport with the configured reading
 * timeout, authenticates the user, then opens a session channel running the sftp subsystem and
 * starts an SFTP client on it. If authentication or the start of the client fails, the transport
 * is closed before the error is passed on. getClient returns null until connect has succeeded.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.requests.AbstractAuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.PasswordKBIRequest;
import com.elrorio.inet.ssh.authentication.requests.PasswordRequest;
import com.elrorio.inet.ssh.authentication.requests.PublicKeyRequest;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.transport.core.Transport;

import java.io.IOException;

/**
 * An SFTP session: connects by SSH, authenticates the user by public key,
 * password or keyboard-interactive, starts the "sftp" subsystem on a session
 * channel and runs the SFTP client on it.
 */
public class Sftp {

    private static final String USERAUTH_SERVICE = "ssh-userauth";
    private static final String CONNECTION_SERVICE = "ssh-connection";
    private static final String SUBSYSTEM = "sftp";

    private final SshParameters parameters;
    private final SftpConfiguration configuration;
    /**
     * Read when the client is created, so a disable made before connect still reaches the client
     * created later.
     */
    private boolean fileAccessLogging = true;
    private TransportClient connection;
    private SftpClient client;

    public Sftp(SshParameters parameters, SftpConfiguration configuration) {
        this.parameters = parameters;
        this.configuration = configuration;
    }

    public void connect() throws IOException {
        connection = new TransportClient(configuration.getSshConfiguration().getTransportConfiguration());
        connection.setReadingTimeout((int) parameters.getReadingTimeout());
        connection.connect(parameters.getHost(), parameters.getPort());
        try {
            authenticate(parameters.createUser());
            client = createClient();
        } catch (IOException e) {
            connection.close();
            throw e;
        }
    }

    /**
     * Runs the authentication methods the user can take until one succeeds.
     */
    private void authenticate(User user) throws IOException {
        connection.requestService(USERAUTH_SERVICE);
        // A user with a key pair tries only public key; otherwise password is tried first, then
        // keyboard-interactive.
        AbstractAuthenticationRequest[] requests = user.getKeyPair() != null
                ? new AbstractAuthenticationRequest[] {new PublicKeyRequest()}
                : new AbstractAuthenticationRequest[] {new PasswordRequest(), new PasswordKBIRequest()};
        Throwable error = null;
        for (int i = 0; i < requests.length; i++) {
            requests[i].setUser(user);
            requests[i].setServiceName(CONNECTION_SERVICE);
            requests[i].setTransportSession(connection);
            requests[i].run();
            if (requests[i].isSuccessful()) {
                return;
            }
            // Keeps only the error of the last attempt, which is thrown when every attempt fails:
            // an IOException as is, and anything else, even null, as the text of an
            // AuthenticationException.
            error = requests[i].getError();
        }
        throw error instanceof IOException ? (IOException) error : new AuthenticationException(String.valueOf(error));
    }

    /**
     * Opens a session channel with the SFTP subsystem.
     */
    protected Transport openChannel() throws IOException {
        SessionChannel channel = new SessionChannel(connection, parameters.getConnectionParameters());
        channel.open();
        // The configuration decides whether to wait for the server's reply to the subsystem
        // request.
        channel.startSubsystem(SUBSYSTEM, configuration.isStartSubsystemReplyNeeded());
        return channel;
    }

    /**
     * Starts the SFTP client of version 4, or of version 3 on a new channel
     * when the server answers an older version.
     */
    protected SftpClient createClient() throws IOException {
        SftpClient client;
        try {
            client = new SftpClient4(openChannel(), configuration);
        } catch (SftpException e) {
            // Only an unsupported-version error falls back; any other error goes on unchanged.
            if (e.getCode() != SftpClient.SSH_FX_OP_UNSUPPORTED) {
                throw e;
            }
            // Version 3 gets a fresh channel rather than the one the version 4 attempt used.
            client = new SftpClient3(openChannel(), configuration);
        }
        // Applies a disable that was made before this client existed.
        if (!fileAccessLogging) {
            client.setLogger(null);
        }
        return client;
    }

    public SftpClient getClient() {
        return client;
    }

    /**
     * Stops logging the requests of the client.
     */
    public void disableFileAccessLogging() {
        fileAccessLogging = false;
        if (client != null) {
            client.setLogger(null);
        }
    }

    public void disconnect() throws IOException {
        try {
            if (client != null) {
                client.close();
            }
        } finally {
            // The SSH connection is disconnected even when closing the client throws.
            connection.disconnect();
        }
    }
}
