package com.elrorio.inet.util;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A URL split into its parts. The port is the one given in the URL, else the
 * default port of its protocol.
 */
public class ParsedUrl implements Serializable {

    private URL url;

    public ParsedUrl(String spec) throws MalformedURLException {
        url = new URL(spec);
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    public int getPort() {
        // URL.getPort is -1 when no port is given. For example, an http URL without a port gives
        // 80. A protocol with no default port still gives -1.
        return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    }

    public String getPath() {
        return url.getPath();
    }

    public String getQuery() {
        return url.getQuery();
    }

    public String toExternalForm() {
        return url.toExternalForm();
    }
}
