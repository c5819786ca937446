/*
 * Holds one transport configuration, created with the object. The getter returns that same
 * instance, so callers change the settings on it in place.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.transport.TransportConfiguration;

/**
 * The settings of an SSH connection.
 */
public class SshConfiguration {

    private final TransportConfiguration transportConfiguration = new TransportConfiguration();

    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }
}
