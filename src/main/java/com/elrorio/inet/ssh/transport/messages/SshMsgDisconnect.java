/*
 * Holds one SSH_MSG_DISCONNECT with its reason code, description and language tag. readFrom and
 * writeTo use the same field order, and TransportClient sends one with code 11 and empty strings
 * before it closes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_DISCONNECT message.
 */
public class SshMsgDisconnect extends Message {

    /**
     * The message number of SSH_MSG_DISCONNECT in RFC 4253.
     */
    public static final int TYPE = 1;

    /**
     * A uint32 on the wire; a long holds codes up to 4294967295 without turning negative.
     */
    private final long reasonCode;
    private final String description;
    private final String language;

    public static SshMsgDisconnect readFrom(InputStream in) throws IOException {
        long reasonCode = SshUint32.readLongFrom(in);
        String description = SshString.readValue(in, StandardCharsets.UTF_8.name());
        return new SshMsgDisconnect(reasonCode, description, SshString.readValue(in, StandardCharsets.US_ASCII.name()));
    }

    public SshMsgDisconnect(long reasonCode, String description, String language) {
        super(TYPE);
        this.reasonCode = reasonCode;
        this.description = description;
        this.language = language;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(reasonCode, out);
        SshString.writeValue(description, StandardCharsets.UTF_8.name(), out);
        SshString.writeValue(language, StandardCharsets.US_ASCII.name(), out);
    }

    @Override
    public String toString() {
        // Gives the code and description; for example, the client's own disconnect shows as "11 "
        // because its description is empty.
        return reasonCode + " " + description;
    }
}
