/*
 * Static shortcuts that build a one-off SocketSettings and open its socket, for callers that need
 * no local address or port binding.
 */
package com.elrorio.inet.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens TCP connections, directly or through an HTTP proxy.
 */
public class SocketConnector {

    /**
     * No instances are made; only the static methods are used.
     */
    private SocketConnector() {
    }

    public static Socket createSocket(String host, int port, int timeout) throws IOException {
        return new SocketSettings(host, port, timeout).openSocket();
    }

    /**
     * A null proxyUser sends the tunnel request without a Proxy-Authorization header.
     */
    public static Socket createProxySocket(String host, int port, int timeout, String proxyHost, int proxyPort,
                                           String proxyUser, String proxyPassword, String proxyDomain)
            throws IOException {
        return new SocketSettings(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                proxyDomain).openSocket();
    }
}
