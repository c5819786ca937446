package com.elrorio.inet.secure;

import com.elrorio.inet.http.TransferClient;
import com.elrorio.inet.net.SocketConnector;
import com.elrorio.inet.util.ParsedUrl;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * <p>
 * SecureTransferClient sends HTTP requests over TLS (https)
 * </p>
 */
public class SecureTransferClient extends TransferClient {

    private transient SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * Sets the factory of the TLS sockets, the JVM's default one unless set.
     */
    public void setSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    /**
     * Establish a TLS connection to the server of the request, on port 443
     * unless the URL names another
     *
     * @throws IOException if the connection cannot be established
     */
    @Override
    protected void connect() throws IOException {
        synchronized (this) {
            ParsedUrl url = new ParsedUrl(request.getUrl());
            String host = url.getHost();
            int port = url.getPort();
            // The plain TCP connection is opened first, with the same timeout, and the TLS socket
            // is layered over it.
            Socket plain = SocketConnector.createSocket(host, port, timeout);
            // autoClose true makes closing the TLS socket close the plain one too. The host tells
            // the TLS layer which server it talks to.
            socket = socketFactory.createSocket(plain, host, port, true);
            // A timeout of 0 leaves the socket's read timeout as it was.
            if (timeout > 0) {
                socket.setSoTimeout(timeout);
            }

            //set connection streams
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            // Fired only after both streams are set.
            fireStatus(request.getUrl());
        }
    }
}
