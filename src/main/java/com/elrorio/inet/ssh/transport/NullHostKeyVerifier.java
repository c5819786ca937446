/*
 * A host key check whose verify returns true for every host, port, algorithm and key.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

/**
 * Accepts every host key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {

    public boolean verify(String host, int port, String algorithm, byte[] hostKey) {
        return true;
    }
}
