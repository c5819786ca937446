/*
 * Runs SSH user authentication requests against a fake transport session that records sent
 * messages and replies from a queue. start gives each request a user with a new RSA key pair and a
 * service name, then runs it on the calling thread, so its outcome and any error can be read as
 * soon as start returns. The tests check keyboard-interactive answering, banner capture and the
 * bytes sent. They also check that errors are kept on the request rather than thrown from run, and
 * how assertSuccess turns each server reply into success or a particular exception.
 */
package com.elrorio.inet.ssh.authentication.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.authentication.messages.*;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPairGenerator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class AuthenticationRequestTest {

    @Test
    void answersKeyboardInteractiveAndCollectsTheBanner() throws Exception {
        // Server script: a banner, an info request with zero prompts, then success.
        Session session = new Session(SshMsgUserauthBanner.readFrom(in("hi", "")),
                SshMsgUserauthInfoRequest.readFrom(in("", "", "", 0)), SshMsgUserauthSuccess.readFrom(in()));
        AbstractAuthenticationRequest request = start(new PasswordKBIRequest(), session);
        assertTrue(request.isSuccessful());
        assertEquals("hi", request.getBanner());
        // user, service, the blank method name, then empty language and submethods; an answer to no prompts
        assertEquals("32" + "00000001" + "75" + "00000001" + "73" + "00000000" + "00000000" + "00000000",
                HexFormat.of().formatHex(bytes(session.sent.get(0))));
        assertEquals("3d00000000", HexFormat.of().formatHex(bytes(session.sent.get(1))));

        // answering a prompt encodes the password with the blank CHARSET_NAME: it stops there
        request = start(new PasswordKBIRequest(), new Session(SshMsgUserauthInfoRequest.readFrom(in("", "", "", 1, "P:", false))));
        assertInstanceOf(UnsupportedEncodingException.class, request.getError());
    }

    @Test
    void passwordAndPublicKeyStopOnBlankNamesAndRepliesMapToErrors() throws Exception {
        // PasswordRequest.charsetName is blank; AlgorithmFactory knows no key format for the "RSA" key type
        assertInstanceOf(UnsupportedEncodingException.class, start(new PasswordRequest(), new Session()).getError());
        assertInstanceOf(IllegalArgumentException.class, start(new PublicKeyRequest(), new Session()).getError());

        PasswordRequest request = new PasswordRequest();
        // A success message passes assertSuccess without an exception.
        request.assertSuccess(SshMsgUserauthSuccess.readFrom(in()));
        // A password change request becomes PasswordExpiredException carrying the server's prompt.
        assertEquals("new:", assertThrows(PasswordExpiredException.class,
                () -> request.assertSuccess(SshMsgUserauthPasswdChangeReq.readFrom(in("new:", "")))).getPromt());
        // A failure reply becomes RequestFailureException holding the parsed failure: the
        // comma-separated method list is split into names, and the partial-success flag is kept.
        RequestFailureException failure = assertThrows(RequestFailureException.class,
                () -> request.assertSuccess(SshMsgUserauthFailure.readFrom(in("publickey,password", true))));
        assertEquals("password", failure.getFailure().getAuthentications().getNames()[1]);
        assertTrue(failure.getFailure().isPartialSuccess());
        // Any other message, a banner here, is refused with AuthenticationException.
        assertThrows(AuthenticationException.class, () -> request.assertSuccess(SshMsgUserauthBanner.readFrom(in("x", ""))));
    }

    private static AbstractAuthenticationRequest start(AbstractAuthenticationRequest request, Session session)
            throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        request.setUser(new User("u", "p", generator.generateKeyPair()));
        request.setServiceName("s");
        request.setTransportSession(session);
        // run is called directly, so the request has finished before start returns; isSuccessful,
        // getBanner and getError are read after it.
        request.run();
        return request;
    }

    /**
     * Builds a message body from SSH wire fields: Strings as UTF-8 strings, Integers as uint32,
     * and anything else as a boolean. The readFrom methods are given this stream with no type byte
     * in front.
     */
    private static InputStream in(Object... fields) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof String) {
                SshString.writeValue((String) field, "UTF-8", out);
            } else if (field instanceof Integer) {
                SshUint32.writeIntTo((Integer) field, out);
            } else {
                SshBoolean.writeBooleanTo((Boolean) field, out);
            }
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Serialises a sent message with its writeTo so tests can compare it as hex.
     */
    private static byte[] bytes(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    /** A transport session that records what is sent and replies with the given server messages. */
    private static final class Session extends TransportClient {

        /**
         * Every sendMessage call is recorded here in order.
         */
        final List<Message> sent = new ArrayList<>();
        final ArrayDeque<Message> replies;

        /**
         * Replies are served first in, first out.
         */
        Session(Message... replies) {
            super(new TransportConfiguration());
            this.replies = new ArrayDeque<>(Arrays.asList(replies));
        }

        @Override
        public void sendMessage(Message message) {
            sent.add(message);
        }

        @Override
        public Message receiveMessage() throws IOException {
            // An empty queue raises EOFException, as a closed connection would, so a request
            // waiting for more replies ends instead of blocking.
            if (replies.isEmpty()) {
                throw new EOFException();
            }
            return replies.poll();
        }
    }
}
