package com.elrorio.util.net;

import com.elrorio.util.Preconditions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Represents a host/port pair.
 */
public class Endpoint {
    private String host;
    private int port;

    /**
     * Creates a new endpoint with specified host/port. NOTE that host
     * is not necessarily a textual representation of IP address - it can also
     * be a host name that has not yet been resolved.
     * Port value is restricted inside [0-65535] range.
     *
     * @param host host
     * @param port port
     */
    public Endpoint(String host, int port) {
        Preconditions.checkNotNull(host);
        this.host = host;

        Preconditions.checkRange(port, 0L, 65535L, messages);
        this.port = port;
    }

    public Endpoint(InetAddress inetAddress, int port) {
        this(inetAddress != null ? inetAddress.getHostAddress() : "", port);
    }

    public Endpoint(InetSocketAddress inetSocketAddress) {
        this(inetSocketAddress.getHostName(), inetSocketAddress.getPort());
    }

    /**
     * Default constructor.
     */
    public Endpoint() {
    }

    /**
     * @return host
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    /**
     * @return port
     */
    public int getPort() {
        return port;
    }

    /**
     * Port value is restricted inside [0-65535] range.
     * @param port port
     */
    public void setPort(int port) {
        Preconditions.checkRange(port, 0L, 65535L, messages);
        this.port = port;
    }

    public InetAddress toInetAddress() throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    public InetSocketAddress getSocketAddress() {
        return new InetSocketAddress(host, port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Endpoint address = (Endpoint) o;

        if (port != address.port) return false;
        if (!host.equals(address.host)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "" + host + "" + port; //NON-NLS
    }


    private static final String messages = "".intern();

}
