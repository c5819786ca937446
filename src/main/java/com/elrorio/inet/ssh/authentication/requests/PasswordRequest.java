/*
 * Authenticates with the user's password in a single round trip: execute sends a userauth request
 * whose data is a false flag followed by the password encoded with charsetName, reads one reply
 * and checks it. onStart also registers the password-change request type, and assertSuccess turns
 * that reply into a PasswordExpiredException carrying the server's prompt. Success and failure
 * replies go to the base class check, so a refused password surfaces as RequestFailureException
 * and anything else as AuthenticationException.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PasswordRequest
    extends AbstractAuthenticationRequest
{
    /**
     * Passed as the method name of the request.
     */
    public static final String NAME;
    /**
     * Character set used to turn the password into bytes.
     */
    private static final String charsetName;

    // Decodes the encoded string constants
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charsetName = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        NAME = new String(chars).intern();
    }

    public PasswordRequest()
    {
    }

    public PasswordRequest(PasswordRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        return new PasswordRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without this registration the change request could not be returned by receiveResponse as
        // a typed message.
        session.registerMessage(SshMsgUserauthPasswdChangeReq.TYPE, SshMsgUserauthPasswdChangeReq.class);
    }

    @Override
    protected void execute() throws Exception {
        Message message = createRequestMessage();
        session.sendMessage(message);

        // Exactly one reply is read; banners before it are collected by receiveResponse.
        Message response = receiveResponse();
        assertSuccess(response);
    }

    @Override
    protected void assertSuccess(Message response) throws AuthenticationException {
        // Replies other than a change request go to the base check; a change request is reported
        // as an expired password with the server's prompt.
        if (flowState == 0 && !(response instanceof SshMsgUserauthPasswdChangeReq)) {
            super.assertSuccess(response);
            return;
        }
        String promt = ((SshMsgUserauthPasswdChangeReq)response).getPromt();
        throw new PasswordExpiredException(promt);
    }

    private Message createRequestMessage()
        throws IOException
    {
        ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();

        // A false flag means the request carries only the current password, with no new password
        // after it.
        SshBoolean.FALSE.writeTo(dataOutput);
        // The user's password must be non-null; it is sent as a length-prefixed byte string.
        SshString.writeValue(user.getPassword().getBytes(charsetName), dataOutput);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
                dataOutput.toByteArray());
    }
}
