package com.elrorio.inet.ssh.util;

/**
 * Decides whether a server's host key is trusted for a host.
 */
public interface HostKeyVerifier {

    /**
     * @param host the host name connected to
     * @param port the port connected to
     * @param algorithm the key's SSH algorithm name
     * @param hostKey the key blob (RFC 4253, section 6.6)
     * @return true if the key is accepted for the host
     */
    boolean verify(String host, int port, String algorithm, byte[] hostKey);
}
