/*
 * Opens the control socket for a session, either directly or through a proxy depending on the
 * constructor used. It then optionally wraps the socket in a secure layer, applies the session's
 * socket options and tells the session it is connected. If opening fails, it tries once more
 * against an alternate address and records that address on the context connection. connectFinished
 * is called on the session after every attempt, whether it succeeds or fails.
 */
package com.elrorio.inet.sync;

import java.io.IOException;
import java.net.Socket;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.net.SocketSettings;

class SocketConnector implements Connector {

    final ControlConnection session;
    /**
     * Replaced on a retry, so later calls use the alternate address.
     */
    private SocketSettings settings;
    private final boolean secure;
    /**
     * Set to false and then overwritten by the constructor argument. It decides when connect
     * notifies the session and can be changed later through setConnected.
     */
    private boolean open;
    /**
     * Holds the ip constructor argument, the alternate address tried after a failed attempt; the
     * host argument goes only into settings.
     */
    private String host;
    private ControlConnection context;
    private final static String[] messages;

    public SocketConnector(ControlConnection session, ControlConnection context, String host, String ip, int port, int timeout, boolean secure, boolean open) {
        this.session = session;
        this.open = false;
        this.context = context;
        this.settings = new SocketSettings(host, port, timeout);
        this.secure = secure;
        this.host = ip;
        this.open = open;
    }

    public SocketConnector(ControlConnection session, ControlConnection context, String host, String ip, int port, int timeout, boolean secure, boolean open, String proxyServer, int proxyPort, String proxyUser, String proxyPass, String proxyZone) {
        this.session = session;
        this.open = false;
        this.context = context;
        this.settings = new SocketSettings(host, port, timeout, proxyServer, proxyPort, proxyUser, proxyPass, proxyZone);
        this.secure = secure;
        this.host = ip;
        this.open = open;
    }

    /**
     * The host parameter is passed only to notifyConnect, and the address opened comes from
     * settings. Any exception, including one from wrapping or configuring, is rethrown as
     * ClientException.
     */
    public Socket connect(String host) throws ClientException {
        boolean bypass = RemoteFolder.bypass;
        try {
            Socket socket;

            SocketConnector c = this;
            // Outside bypass mode the session is notified exactly once: before the socket is
            // opened when open is false, or after it is wrapped and configured when open is true.
            if (!bypass) {
                if (!c.open)
                    session.notifyConnect(host);
                c = this;
            }
            socket = c.createSocket();

            boolean s = secure;
            if (!bypass) {
                if (s)
                    socket = ControlConnection.wrapSocket(session, socket, true);

                ControlConnection.configureSocket(session, socket);

                c = this;
                if (bypass)
                    c.session.notifyConnect(host);
                s = c.open;
            }

            if (s) {
                c = this;
                c.session.notifyConnect(host);
            }

            return socket;
        } catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        } finally {
            // Runs after success and failure alike, so the session learns that the attempt has
            // ended.
            session.connectFinished();
        }
    }

    private Socket createSocket() throws ClientException {
        try {
            // Local address and port are taken from the session on each attempt, the retry
            // included.
            settings.setLocalAddress(ControlConnection.getLocalAddress(session));
            settings.setLocalPort(ControlConnection.getLocalPort(session));

            return settings.openSocket();
        } catch (IOException ex) {
            if (!RemoteFolder.bypass) {
                // There is no retry when the failed host already is the alternate address, so the
                // same address is not tried twice.
                if (settings.getHost().equals(this.host)) {
                    throw new ClientException(messages[1] + settings.getHost(), ex);
                }

                // retry once with the alternate host
                ControlConnection.getLogger(session).log(messages[1] + settings.getHost() + messages[0] + host);
                this.context.activeHost = host;

                try {
                    // The retry keeps port and timeout but uses the three-argument settings, so
                    // proxy values given to the longer constructor are not carried over.
                    settings = new SocketSettings(host, settings.getPort(), settings.getTimeout());

                    settings.setLocalAddress(ControlConnection.getLocalAddress(session));
                    settings.setLocalPort(ControlConnection.getLocalPort(session));

                    return settings.openSocket();
                } catch (Exception e) {
                    // The message comes from the retry failure, while the cause stays the first
                    // IOException.
                    throw new ClientException(e.getMessage(), ex);
                }
            }

            // In bypass mode the same settings are opened a second time without changing the host.
            try {
                return settings.openSocket();
            } catch (Exception e) {
                throw new ClientException(e.getMessage(), ex);
            }
        }
    }

    public void release() {
    }

    public void setConnected(boolean b) {
        open = b;
    }

    public boolean isConnected() {
        return open;
    }

    static {
        String[] encoded = new String[]{"", ""};
        messages = new String[encoded.length];
        for (int j = 0; j < encoded.length; j++) {
            char[] carr = encoded[j].toCharArray();
            for (int i = 0, n = carr.length; i < n; i++)
                carr[i] = (char) (carr[i] ^ "zJ=VH".charAt(i % 5));
            messages[j] = new String(carr).intern();
        }
    }
}
