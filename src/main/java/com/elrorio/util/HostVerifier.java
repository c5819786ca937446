package com.elrorio.util;

import javax.net.ssl.HostnameVerifier;

/**
 * Decides whether the host name a connection was made to matches the peer of its TLS session.
 */
public interface HostVerifier extends HostnameVerifier {
}
