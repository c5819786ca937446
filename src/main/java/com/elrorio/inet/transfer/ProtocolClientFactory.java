/*
 * Builds a ProtocolClient by passing each argument through unchanged. The client it returns is not
 * yet connected, so connect must be called before any request.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.inet.transport.ConnectionFactory;
import com.elrorio.inet.transport.UserCredentials;
import com.elrorio.util.Duration;
import com.elrorio.util.net.ClientConnection;
import com.elrorio.util.net.ConnectionRequest;

import java.util.logging.Logger;

public class ProtocolClientFactory {

    /**
     * Performs no checks and applies no defaults; each value reaches the constructor as given.
     */
    public static ProtocolClient create(ConnectionFactory factory, int securityMode, UserCredentials credentials, Connector<ClientConnection<Message>> connector, String initialDirectory, int maxConnections, Logger logger, Duration readTimeout, Duration writeTimeout, boolean resumable, ConnectionRequest request) {
        return new ProtocolClient(factory, securityMode, credentials, connector, initialDirectory, maxConnections, logger, readTimeout, writeTimeout, resumable, request);
    }
}
