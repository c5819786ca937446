/*
 * Holds the configuration and results shared by SSH user-authentication requests that run as
 * tasks. Callers set the user, service name and transport session, then the task's onStart resets
 * the per-run results and registers the failure, success and banner message types with the
 * session. A subclass sends its request in execute, reads replies through receiveResponse, which
 * gathers banner text on the way, and passes the final reply to assertSuccess. onError stores the
 * thrown error and onDone sets successful only when none was stored, so isSuccessful, getBanner
 * and getError report the outcome of the last run.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Preconditions;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractAuthenticationRequest
    extends AbstractTask
    implements AuthenticationRequest
{
    protected User user;
    protected String serviceName;
    /**
     * Used to register, send and receive messages; it must be set before the task starts, because
     * onStart dereferences it.
     */
    protected TransportClient session;
    protected boolean successful;
    /**
     * Concatenation of every banner text received in the current run, reset to empty by onStart.
     */
    protected String banner;
    /**
     * Set by onError; its absence at onDone is what makes the run count as successful.
     */
    protected Throwable error;
    // Non-zero switches the requests to their alternate control flow paths
    public static int flowState;
    /**
     * Index 0 prefixes the error for an unexpected reply in assertSuccess; index 1 is the message
     * used when the validity check fails.
     */
    private static final String[] errorMessages;

    // Decodes the encoded string constants
    static {
        String[] messages = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messages[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messages[1] = new String(chars).intern();
        errorMessages = messages;
    }

    protected AbstractAuthenticationRequest()
    {
    }

    /**
     * Copies only configuration, not results, so a clone starts with no success flag, banner or
     * error; the user and session references are shared with the source request.
     */
    protected AbstractAuthenticationRequest(AbstractAuthenticationRequest request) {
        user = request.user;
        serviceName = request.serviceName;
        session = request.session;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Preconditions.checkNotEmpty(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return session;
    }

    public void setTransportSession(TransportClient session) {
        Preconditions.checkNotNull(session);
        this.session = session;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * With flowState at zero, user, service name and session must all be set; otherwise only the
     * session is checked.
     */
    public boolean isValid() {
        if (flowState == 0) {
            if (user == null) {
                return false;
            }
            if (serviceName == null) {
                return false;
            }
        }
        return session != null;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Each concrete request returns a new instance built through its copy constructor, as
     * PasswordRequest and PublicKeyRequest do.
     */
    @Override
    public abstract Object clone();

    protected void assertIsValid() {
        Preconditions.checkState(isValid(), errorMessages[1]);
    }

    @Override
    protected void onStart() {
        int flowState = AbstractAuthenticationRequest.flowState;
        super.onStart();
        // Results are cleared before anything is sent, so a re-run never reports the previous
        // run's success, banner or error.
        successful = false;
        banner = "";
        // Registration maps each message type number to its class, so receiveResponse gets typed
        // failure, success and banner objects.
        session.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        session.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        session.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);
        error = null;
        if (flowState != 0) {
            Preconditions.flowCounter++;
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Success is derived, not reported: any error stored by onError during the run makes it
        // false.
        successful = (error == null);
    }

    @Override
    protected void onError(Throwable error) {
        this.error = error;
    }

    /**
     * Blocks on the session until a non-null message that is not a banner arrives and returns it.
     * Each banner's text is appended to banner, so a banner "Hello " followed by a success message
     * leaves banner as "Hello " and returns the success message.
     */
    protected Message receiveResponse()
        throws IOException
    {
        int flowState = AbstractAuthenticationRequest.flowState;
        while (true) {
            Message response = session.receiveMessage();
            if (response instanceof SshMsgUserauthBanner) {
                banner = (banner + ((SshMsgUserauthBanner)response).getMessage());
            }
            // null responses are skipped, banners are collected and skipped
            if (response == null) {
                continue;
            }
            while (flowState != 0) {
            }
            if (!(response instanceof SshMsgUserauthBanner)) {
                return response;
            }
        }
    }

    /**
     * Returns normally only for a success message; a failure message is wrapped in
     * RequestFailureException, and any other message raises AuthenticationException with
     * errorMessages[0] followed by the message's string form.
     */
    protected void assertSuccess(Message response) throws AuthenticationException {
        boolean matched = response instanceof SshMsgUserauthSuccess;
        if (flowState == 0) {
            if (matched) {
                return;
            }
            matched = response instanceof SshMsgUserauthFailure;
        }
        if (matched)
            throw new RequestFailureException((SshMsgUserauthFailure)response);
        throw new AuthenticationException(errorMessages[0] + response);
    }
}
