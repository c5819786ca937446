/*
 * Models a channel request: after the recipient come the request type as an ASCII string, a flag
 * asking for a success or failure reply, and type-specific data that has no length prefix, so it
 * is held and written as raw, already encoded bytes.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_CHANNEL_REQUEST message: a request of a type, such
 * as "subsystem", whether it wants a reply, and the data of its type.
 */
public class SshMsgChannelRequest extends ChannelMessage {

    public static final int TYPE = 98;

    private final String requestType;
    private final boolean wantReply;
    private final byte[] requestData;

    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        int recipient = SshUint32.readIntFrom(in);
        String requestType = SshString.readValue(in, StandardCharsets.US_ASCII.name());
        boolean wantReply = SshBoolean.readBooleanFrom(in);
        ByteArrayOutputStream requestData = new ByteArrayOutputStream();
        // Takes every remaining byte as request data; this works only because Transport builds the
        // input stream over exactly one payload, so the stream ends where the message ends.
        for (int b; (b = in.read()) != -1; ) {
            requestData.write(b);
        }
        return new SshMsgChannelRequest(recipient, requestType, wantReply, requestData.toByteArray());
    }

    public SshMsgChannelRequest(int recipient, String requestType, boolean wantReply, byte[] requestData) {
        super(TYPE, recipient);
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.requestData = requestData;
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public byte[] getRequestData() {
        return requestData;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(requestType, StandardCharsets.US_ASCII.name(), out);
        SshBoolean.writeBooleanTo(wantReply, out);
        // Written with no length, so the caller must pass the type's fields already encoded; for a
        // "subsystem" request naming sftp that is 00 00 00 04 followed by the four ASCII bytes.
        out.write(requestData);
    }
}
