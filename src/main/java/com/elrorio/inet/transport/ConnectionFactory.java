package com.elrorio.inet.transport;

import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionRequest;

import java.io.IOException;

/**
 * Opens a transport connection for a request.
 */
public interface ConnectionFactory {

    /**
     * Failures to connect reach the caller as IOException.
     */
    Connection openSocket(ConnectionRequest request) throws IOException;
}
