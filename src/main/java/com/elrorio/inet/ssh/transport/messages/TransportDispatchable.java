package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport message that the transport itself may consume.
 */
public interface TransportDispatchable {

    /**
     * @return true if the dispatcher consumed the message
     */
    boolean accept(TransportMessageDispatcher dispatcher);
}
