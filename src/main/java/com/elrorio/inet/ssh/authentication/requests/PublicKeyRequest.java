/*
 * Authenticates with the user's key pair in two round trips. execute first sends a query with a
 * false flag, the key algorithm name and the encoded public key; the server must answer with a
 * PK_OK message, or an AuthenticationException is thrown. It then sends the same fields with a
 * true flag plus a signature, made with the private key, over the session id and the request
 * fields, and the reply goes to assertSuccess. The key format used for encoding and signing comes
 * from AlgorithmFactory, chosen by the public key's algorithm name, so the user's key pair must be
 * set before the task runs.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PublicKeyRequest
    extends AbstractAuthenticationRequest
{
    /**
     * Passed as the method name in both requests and also written into the signed data.
     */
    public static final String NAME;
    /**
     * Encodes the algorithm name, user name, service name and method name, both in the requests
     * and in the data to be signed.
     */
    private static final String charsetName;
    /**
     * Prefix of the error thrown when the query reply is not PK_OK.
     */
    private static final String errorPrefix;

    // Decodes the encoded string constants
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorPrefix = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 114;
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
                    key = 32;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charsetName = new String(chars).intern();
    }

    public PublicKeyRequest()
    {
    }

    public PublicKeyRequest(PublicKeyRequest request) {
        super(request);
    }

    @Override
    public Object clone()
    {
        return new PublicKeyRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered so the acceptance reply to the query arrives as a typed PK_OK message.
        session.registerMessage(SshMsgUserauthPkOk.TYPE, SshMsgUserauthPkOk.class);
    }

    @Override
    protected void execute() throws Exception {
        int flowState = AbstractAuthenticationRequest.flowState;
        Message request = buildQueryMessage();
        session.sendMessage(request);

        Message response = receiveResponse();
        // The signed request is sent only after the server accepts the key, so the private key is
        // used only for a key the server has agreed to check.
        assertPkOk(response);

        request = buildSignedRequest();
        session.sendMessage(request);

        response = receiveResponse();
        assertSuccess(response);
        if (Preconditions.flowCounter != 0) {
            AbstractAuthenticationRequest.flowState = flowState + 1;
        }
    }

    private Message buildQueryMessage()
            throws IOException
    {
        ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();

        // A false flag marks a query: no signature follows, and the server only says whether the
        // key is acceptable.
        SshBoolean.FALSE.writeTo(dataOutput);

        KeyFormat keyFormat = createKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), dataOutput);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), dataOutput);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
                dataOutput.toByteArray());
    }

    private Message buildSignedRequest()
            throws IOException
    {
        ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();

        // A true flag tells the server that a signature follows the key fields.
        SshBoolean.TRUE.writeTo(dataOutput);

        KeyFormat keyFormat = createKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), dataOutput);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), dataOutput);

        byte[] signature = computeSignature();
        SshString.writeValue(signature, dataOutput);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME,
                dataOutput.toByteArray());
    }

    /**
     * A new factory is built on every call; the TransportException it may throw propagates out of
     * execute.
     */
    private KeyFormat createKeyFormat()
            throws TransportException
    {
        AlgorithmFactory factory = new AlgorithmFactory();
        return factory.getSshKeyFormat(user.getKeyPair().getPublic().getAlgorithm());
    }

    /**
     * The signed data holds, in order, the session id, the request message type, user name,
     * service name, method name, a true flag, the algorithm name and the public key blob. It must
     * match the fields and order of buildSignedRequest, since the server rebuilds this data from
     * that request to verify the signature.
     */
    private byte[] computeSignature()
            throws IOException
    {
        ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();

        SshString.writeValue(session.getSessionId(), dataOutput);
        SshByte.writeIntTo(SshMsgUserauthRequest.TYPE, dataOutput);
        SshString.writeValue(user.getName().getBytes(charsetName), dataOutput);
        SshString.writeValue(serviceName.getBytes(charsetName), dataOutput);

        SshString.writeValue(NAME.getBytes(charsetName), dataOutput);
        // Matches the true flag written by buildSignedRequest; a mismatch would make the signature
        // cover different data from the request sent.
        SshBoolean.writeBooleanTo(true, dataOutput);

        KeyFormat keyFormat = createKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), dataOutput);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), dataOutput);

        // Signing goes through the same key format as the encoding, with the user's private key.
        return keyFormat.sign(dataOutput.toByteArray(), user
                .getKeyPair().getPrivate());
    }

    /**
     * Accepts only a PK_OK reply; any other message, including a failure message, raises
     * AuthenticationException with errorPrefix followed by the message's string form.
     */
    private void assertPkOk(Message response)
            throws AuthenticationException
    {
        if (response instanceof SshMsgUserauthPkOk) {
            return;
        }
        throw new AuthenticationException(errorPrefix + response);
    }
}
