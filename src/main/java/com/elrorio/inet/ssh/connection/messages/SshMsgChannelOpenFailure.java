/*
 * Models the refusal of a channel open, sent to the opener's channel number: after the recipient
 * come a uint32 reason code, a human-readable description and a language tag, each string as an
 * SSH string. readFrom and writeTo keep the same order and the same charsets.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_CHANNEL_OPEN_FAILURE message: the reason why the
 * channel was not opened.
 */
public class SshMsgChannelOpenFailure extends ChannelMessage {

    public static final int TYPE = 92;

    /**
     * A uint32 held in a long, so any code up to 4294967295 reads as positive.
     */
    private final long reasonCode;
    private final String description;
    private final String language;

    public static SshMsgChannelOpenFailure readFrom(InputStream in) throws IOException {
        int recipient = SshUint32.readIntFrom(in);
        long reasonCode = SshUint32.readLongFrom(in);
        // The description is decoded as UTF-8 and the language tag as US-ASCII; writeTo encodes
        // each the same way, so a round trip keeps them.
        String description = SshString.readValue(in, StandardCharsets.UTF_8.name());
        return new SshMsgChannelOpenFailure(recipient, reasonCode, description,
                SshString.readValue(in, StandardCharsets.US_ASCII.name()));
    }

    public SshMsgChannelOpenFailure(int recipient, long reasonCode, String description, String language) {
        super(TYPE, recipient);
        this.reasonCode = reasonCode;
        this.description = description;
        this.language = language;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(reasonCode, out);
        SshString.writeValue(description, StandardCharsets.UTF_8.name(), out);
        SshString.writeValue(language, StandardCharsets.US_ASCII.name(), out);
    }

    /**
     * Shows only code and description; the language tag is left out.
     */
    @Override
    public String toString() {
        return reasonCode + " " + description;
    }
}
