package com.elrorio.inet.sync;

import java.net.Socket;

import com.elrorio.inet.listing.ClientException;

/**
 * Opens the socket of a data connection.
 */
interface Connector {

    Socket connect(String host) throws ClientException;

    boolean isConnected();
}
