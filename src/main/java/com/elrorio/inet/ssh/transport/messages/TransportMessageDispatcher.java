package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the transport messages that carry no data for the layers above.
 * Each method returns true if it consumed the message.
 */
public interface TransportMessageDispatcher {

    /**
     * A false return means the transport did not consume the message.
     */
    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgDebug(SshMsgDebug message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
