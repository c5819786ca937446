/*
 * Collects the target, a connect timeout, an optional local binding and an optional HTTP proxy,
 * then opens one connected socket in openSocket. Without a proxy host the socket connects straight
 * to the target. With one it connects to the proxy, sends CONNECT and returns only once the proxy
 * answers 200, so the caller then talks to the target over the same streams. The local address and
 * port are read only when openSocket runs, so they must be set before that call.
 */
package com.elrorio.inet.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Where and how to open a TCP connection: the target, a timeout, an optional
 * local address and port, and an optional HTTP proxy that tunnels to the
 * target with CONNECT.
 */
public class SocketSettings {

    private final String host;
    private final int port;
    private final int timeout;
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;
    private final String proxyDomain;
    /**
     * A null address with a positive port binds to the wildcard address on that port.
     */
    private InetAddress localAddress;
    private int localPort;

    public SocketSettings(String host, int port, int timeout) {
        // A null proxyHost makes openSocket connect directly.
        this(host, port, timeout, null, 0, null, null, null);
    }

    public SocketSettings(String host, int port, int timeout, String proxyHost, int proxyPort,
                          String proxyUser, String proxyPassword, String proxyDomain) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.proxyDomain = proxyDomain;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setLocalAddress(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * Opens the connection, through the proxy when one is set.
     *
     * @return the connected socket
     * @throws IOException if the connection or the proxy's tunnel fails
     */
    public Socket openSocket() throws IOException {
        Socket socket = new Socket();
        try {
            // Binds only when an address or a port above zero was set; an address with port 0 lets
            // the system choose the port.
            if (localAddress != null || localPort > 0) {
                socket.bind(new InetSocketAddress(localAddress, localPort));
            }
            if (proxyHost == null) {
                // A timeout of 0 makes the connect wait without limit, as Socket.connect defines.
                socket.connect(new InetSocketAddress(host, port), timeout);
                return socket;
            }
            socket.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
            openTunnel(socket);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private void openTunnel(Socket socket) throws IOException {
        StringBuilder request = new StringBuilder("CONNECT ").append(host).append(':').append(port)
                .append(" HTTP/1.0\r\n");
        if (proxyUser != null) {
            String user = proxyDomain == null || proxyDomain.length() == 0 ? proxyUser : proxyDomain + '\\' + proxyUser;
            String credentials = user + ':' + (proxyPassword == null ? "" : proxyPassword);
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1)))
                    .append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        // The extra CRLF is the blank line that ends the request head.
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        // Reads one byte at a time and stops at the blank line, so no byte after the proxy's
        // response head is taken from the stream the caller will use; end of stream stops the loop
        // with a partial head.
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                break;
            }
        }
        String status = head.toString();
        int space = status.indexOf(' ');
        // Accepts only a status code beginning with 200 after the first space, as in HTTP/1.0 200
        // Connection established; otherwise the exception message is the first line, or the whole
        // head when it has no CR.
        if (space < 0 || !status.startsWith("200", space + 1)) {
            int end = status.indexOf('\r');
            throw new IOException(end < 0 ? status : status.substring(0, end));
        }
    }
}
