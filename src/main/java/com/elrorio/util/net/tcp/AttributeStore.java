package com.elrorio.util.net.tcp;

import java.io.IOException;
import java.net.Socket;

/**
 * A socket transport whose socket can be swapped, for instance for an SSL
 * socket layered over it.
 */
public interface AttributeStore {

    Socket getSocket();

    /**
     * May throw IOException, so callers must be ready for the swap to fail.
     */
    void setSocket(Socket socket) throws IOException;
}
