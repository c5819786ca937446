/*
 * Runs a prompt-and-answer authentication exchange: execute sends an initial userauth request
 * naming NAME with two empty strings as its data, then answers every info request from the server
 * with the message built by the subclass's processServerRequest. onStart adds the info-request
 * type to the registrations made by the base class. The first reply that is not an info request
 * ends the exchange and is checked by assertSuccess, so a failure or unexpected message surfaces
 * as an exception from execute. Subclasses supply the answers and clone.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {
    /**
     * Passed as the method name of the initial request.
     */
    public static final String NAME;
    /**
     * Left for subclasses to encode their answers; it is not used here.
     */
    protected static final String CHARSET_NAME;
    /**
     * Prefix of the error message thrown by assertIsInfoRequest.
     */
    private static final String infoRequestError;

    // Decodes the encoded string constants
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        infoRequestError = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        NAME = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        CHARSET_NAME = new String(chars).intern();
    }

    protected AbstractKBIRequest() {
    }

    /**
     * Lets subclasses implement clone by copying the user, service name and session.
     */
    protected AbstractKBIRequest(AbstractKBIRequest request) {
        super(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        session.registerMessage(SshMsgUserauthInfoRequest.TYPE, SshMsgUserauthInfoRequest.class);
    }

    @Override
    protected void execute()
            throws Exception
    {
        int flowState = AbstractAuthenticationRequest.flowState;
        Message request = getInitialRequestMessage();
        session.sendMessage(request);
        while (true) {
            Message response = receiveResponse();
            // Each info request is answered immediately; the loop then reads the next reply as
            // long as the task is still active.
            if (response instanceof SshMsgUserauthInfoRequest) {
                Message infoResponse = processServerRequest((SshMsgUserauthInfoRequest)response);
                session.sendMessage(infoResponse);
                if (flowState == 0) {
                    // keep answering info requests only while the task is active
                    if (!status.isActive()) {
                        // Once the task stops being active, the exchange ends without checking the
                        // last reply, so no success or failure exception is raised.
                        break;
                    }
                    continue;
                }
            }
            // Any reply other than an info request ends the loop here.
            assertSuccess(response);
            break;
        }
        while (flowState != 0) {
        }
    }

    /**
     * Builds the answer to one server info request; execute sends the returned message exactly as
     * given.
     */
    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest request)
            throws IOException;

    /**
     * The request data is two empty SSH strings; user must be set, since its name is read.
     */
    protected Message getInitialRequestMessage()
            throws IOException
    {
        ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();

        SshString.writeValue(new byte[0], dataOutput);
        SshString.writeValue(new byte[0], dataOutput);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
                dataOutput.toByteArray());
    }

    /**
     * Helper for subclasses that need an info request at a given point: any other message raises
     * AuthenticationException with infoRequestError followed by the message's string form.
     */
    protected void assertIsInfoRequest(Message response)
            throws AuthenticationException
    {
        if (response instanceof SshMsgUserauthInfoRequest) {
            return;
        }
        throw new AuthenticationException(infoRequestError + response);
    }
}
