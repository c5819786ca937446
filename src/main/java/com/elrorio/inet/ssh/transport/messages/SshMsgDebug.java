/*
 * Holds one SSH_MSG_DEBUG. readFrom parses the fields that follow the type, writeTo emits them in
 * the same order after the base class's part, and accept hands the message to a
 * TransportMessageDispatcher.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_DEBUG message.
 */
public class SshMsgDebug extends Message implements TransportDispatchable {

    /**
     * The message number of SSH_MSG_DEBUG in RFC 4253.
     */
    public static final int TYPE = 4;

    private final boolean alwaysDisplay;
    private final String message;
    private final String language;

    public static SshMsgDebug readFrom(InputStream in) throws IOException {
        // The field order is display flag, text, then language tag; writeTo keeps the same order,
        // and both must change together or the peer misreads the packet.
        boolean alwaysDisplay = SshBoolean.readBooleanFrom(in);
        // The text is UTF-8 and the tag is US-ASCII, matching how writeTo encodes them.
        String message = SshString.readValue(in, StandardCharsets.UTF_8.name());
        return new SshMsgDebug(alwaysDisplay, message, SshString.readValue(in, StandardCharsets.US_ASCII.name()));
    }

    public SshMsgDebug(boolean alwaysDisplay, String message, String language) {
        super(TYPE);
        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.language = language;
    }

    public boolean isAlwaysDisplay() {
        return alwaysDisplay;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshBoolean.writeBooleanTo(alwaysDisplay, out);
        SshString.writeValue(message, StandardCharsets.UTF_8.name(), out);
        SshString.writeValue(language, StandardCharsets.US_ASCII.name(), out);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        // Returns whatever the dispatcher's onSshMsgDebug returns.
        return dispatcher.onSshMsgDebug(this);
    }

    @Override
    public String toString() {
        // Shows only the text, without the display flag or language tag.
        return message;
    }
}
