package com.elrorio.inet.transport;

import com.elrorio.inet.transfer.protocol.message.Message;

import java.io.IOException;

/**
 * Something messages of the file transfer protocol are written to.
 */
public interface MessageChannel {

    /**
     * MessageConnection writes each message as a length-prefixed frame and flushes it.
     */
    void write(Message message) throws IOException;
}
