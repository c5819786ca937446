package com.elrorio.filetransfer;

import com.elrorio.inet.sync.HandshakeListener;
import com.elrorio.inet.sync.RemoteFolder;
import com.elrorio.util.HostVerifier;
import com.elrorio.util.net.ssl.SslContextFactory;

import java.security.KeyStore;

import javax.net.ssl.SSLSession;

/**
 * An FTP session over TLS raised on the control connection (AUTH TLS, explicit FTPS).
 */
public class FtpsTransfer extends AbstractFtpTransfer {

    private static final int EXPLICIT = 0;

    /**
     * The kind chosen at construction; setExplicit(false) and newInstance go back to it.
     */
    private final int mode;

    public FtpsTransfer(String host, String user, String password, int port) {
        this(host, user, password, port, EXPLICIT);
    }

    /**
     * @param mode how TLS starts, as {@link RemoteFolder} reads it
     */
    protected FtpsTransfer(String host, String user, String password, int port, int mode) {
        // The engine is made secure before the superclass builds the client on it.
        super(host, user, password, port, secure(new RemoteFolder(), mode));
        this.mode = mode;
    }

    private static RemoteFolder secure(RemoteFolder engine, int mode) {
        engine.setSecure(true);
        engine.setMode(mode);
        return engine;
    }

    /** Raises TLS by AUTH TLS, or as the session's own kind starts it. */
    public void setExplicit(boolean explicit) {
        // On a plain FtpsTransfer, mode is EXPLICIT already, so false changes nothing.
        engine.setMode(explicit ? EXPLICIT : mode);
    }

    /**
     * Shows the client certificate of a key store to servers that ask for one; the server's
     * certificate is not checked here.
     *
     * @param password the password of the key store and its key
     */
    public void setClientCertificate(KeyStore keyStore, String password) throws FileTransferException {
        try {
            // The same password opens both the key store and its key.
            engine.setSecuritySettings(SslContextFactory.createSslContext("TLS", keyStore, password,
                    SslContextFactory.settings, true));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Hands each TLS handshake of the control connection to a listener, which accepts the server's
     * certificate or not; a certificate it does not accept ends the connection.
     */
    public void setHandshakeListener(final HandshakeListener listener) {
        engine.setHostVerifier(new HostVerifier() {
            public boolean verify(String host, SSLSession session) {
                // The listener sees the session first and decides on it afterwards; the host
                // argument is not used.
                listener.handshakeCompleted(session);
                return listener.isAccepted();
            }
        });
    }

    /**
     * Null until setDataProtection is called. A null or empty level then fails in
     * applyDataProtection, and that failure is wrapped.
     */
    private String dataProtection;

    /** Takes the protection level of the data connections (C, S, E or P) that {@link #applyDataProtection()} sends. */
    public void setDataProtection(String level) {
        dataProtection = level;
    }

    /** Sends the protection level taken (PROT) on the connected session. */
    public void applyDataProtection() throws FileTransferException {
        try {
            // Only the first character is sent, so "P" and "Private" give the same level.
            engine.setDataProtection(dataProtection.charAt(0));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    protected AbstractFileTransfer newInstance() {
        // The mode carries over; the certificate, the handshake listener and the protection level
        // do not.
        return new FtpsTransfer(host, user, password, port, mode);
    }
}
