package com.elrorio.inet.sync;

import javax.net.ssl.SSLSession;

/**
 * Told of the TLS handshakes of an FTPS session, to have the server's certificate accepted.
 */
public interface HandshakeListener {

    /**
     * @return whether the certificate of the handshake is accepted
     */
    boolean isAccepted();

    /**
     * Called when a TLS handshake has completed.
     *
     * @param session the session the handshake made
     */
    void handshakeCompleted(SSLSession session);
}
