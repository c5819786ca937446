package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgDebug;
import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.util.Level2;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;

/**
 * The SSH transport layer protocol (RFC 4253) over a pair of streams: the
 * binary packets, the messages read by the types registered for them, and the
 * key exchange, which runs again whenever a KEXINIT comes.
 */
public abstract class Transport implements TransportMessageDispatcher {

    protected final TransportConfiguration configuration;
    protected final SshLogger logger;
    /**
     * Maps type numbers to message classes. The map is synchronized, so registerMessage may run
     * while another thread receives.
     */
    private final Map messages = Collections.synchronizedMap(new HashMap());
    protected MessageReader reader;
    protected MessageWriter writer;
    protected String host;
    protected int port;
    protected String clientVersion;
    protected String serverVersion;
    private SshMsgKexInit clientInitMsg;
    private AlgorithmSuite algorithmSuite;
    private byte[] sessionId;

    protected Transport(TransportConfiguration configuration) {
        Preconditions.checkNotNull(configuration);
        this.configuration = configuration;
        logger = configuration.createLogger();
        // Only transport-layer types are known at first. Other layers register theirs, and any
        // unregistered type gets UNIMPLEMENTED.
        registerMessage(SshMsgDisconnect.TYPE, SshMsgDisconnect.class);
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgDebug.TYPE, SshMsgDebug.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /**
     * Starts the packets on the streams, unencrypted and uncompressed.
     */
    protected void open(InputStream in, OutputStream out) {
        // Until the first key exchange, packets go in the clear with no MAC. useKeys replaces
        // these for each direction.
        reader = new MessageReader(in, new NullCompression(), new NullCipher(), new NullMac(), configuration.checkMac());
        writer = new MessageWriter(out, new NullCompression(), new NullCipher(), new NullMac());
    }

    public void close() {
        // reader and writer are set together in open, so checking one covers both.
        if (reader != null) {
            reader.close();
            writer.close();
        }
    }

    /**
     * Reads the messages of the type with the given class's static
     * <code>readFrom(InputStream)</code>.
     */
    public void registerMessage(int type, Class msgClass) {
        messages.put(Integer.valueOf(type), msgClass);
    }

    public void sendMessage(Message message) throws IOException {
        writer.writeMessage(message);
    }

    /**
     * Reads the next message. Returns null for a message that the transport
     * consumed itself (ignore, debug, unknown, key exchange).
     */
    public Message receiveMessage() throws IOException {
        byte[] payload = reader.readMessage();
        // The first payload byte is the message type. The rest goes to readFrom.
        int type = payload[0] & 0xff;
        Class msgClass = (Class) messages.get(Integer.valueOf(type));
        Message message;
        if (msgClass == null) {
            // Replies with the number of the packet just read, then still builds an SshMsgUnknown
            // for dispatch.
            sendMessage(new SshMsgUnimplemented(reader.getLastSequenceNo()));
            message = new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));
        } else {
            message = Message.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1), msgClass);
        }
        // A disconnect closes both streams before throwing, so later reads and writes fail.
        if (message instanceof SshMsgDisconnect) {
            close();
            throw new TransportException(message.toString());
        }
        // A KEXINIT from the peer runs the whole key exchange inside this call, and the caller
        // sees null.
        if (message instanceof SshMsgKexInit) {
            exchangeKeys((SshMsgKexInit) message);
            return null;
        }
        // Messages whose accept returns true are consumed here.
        if (message instanceof TransportDispatchable && ((TransportDispatchable) message).accept(this)) {
            return null;
        }
        return message;
    }

    /**
     * Sends this side's KEXINIT, built by the configured algorithm factory.
     */
    protected synchronized void sendKexInit() throws IOException {
        // Kept until exchangeKeys ends, because the algorithm negotiation needs this side's
        // KEXINIT.
        clientInitMsg = configuration.getAlgorithmFactory().createInitMessage();
        sendMessage(clientInitMsg);
    }

    /**
     * Runs a key exchange (RFC 4253, section 7) on the server's KEXINIT:
     * negotiates the algorithms, exchanges the keys, and takes the new keys
     * into use after NEWKEYS in each direction.
     */
    protected synchronized void exchangeKeys(SshMsgKexInit serverInitMsg) throws IOException {
        // When the server started the exchange, this side answers with its own KEXINIT first.
        if (clientInitMsg == null) {
            sendKexInit();
        }
        algorithmSuite = new AlgorithmSuite(clientInitMsg, serverInitMsg);
        logger.log(Level2.LEVEL_1, algorithmSuite.toString());
        KeyExchange keyExchange = configuration.getAlgorithmFactory()
                .getKeyExchange(algorithmSuite.getKeyExchange(), this);
        keyExchange.performExchange();
        // The session id stays the hash of the first exchange, and later exchanges derive their
        // keys with it.
        if (sessionId == null) {
            sessionId = keyExchange.getExchangeHash();
        }
        // NEWKEYS goes out under the old keys, and only then do the new keys apply to writing.
        // Reading keeps the old keys until the peer's NEWKEYS arrives.
        sendMessage(new SshMsgNewKeys());
        useKeys(keyExchange, writer, Cipher.ENCRYPT_MODE, 'A', algorithmSuite.getClientServerCipher(),
                algorithmSuite.getClientServerMac(), algorithmSuite.getClientServerCompr());
        Message message;
        // Messages the transport consumes are skipped. The first one returned must be NEWKEYS, and
        // anything else aborts with its text.
        while ((message = receiveMessage()) == null) {
        }
        if (!(message instanceof SshMsgNewKeys)) {
            throw new TransportException(message.toString());
        }
        useKeys(keyExchange, reader, Cipher.DECRYPT_MODE, 'B', algorithmSuite.getServerClientCipher(),
                algorithmSuite.getServerClientMac(), algorithmSuite.getServerClientCompr());
        // Cleared so that the next server KEXINIT makes this side send a fresh one.
        clientInitMsg = null;
    }

    /**
     * Sets one direction's cipher, MAC and compression, with the keys derived
     * by the letters ivLetter (IV), ivLetter + 2 (key) and ivLetter + 4 (MAC key).
     */
    private void useKeys(KeyExchange keyExchange, MessageStream stream, int mode, char ivLetter,
            String cipher, String mac, String compression) throws IOException {
        AlgorithmFactory factory = configuration.getAlgorithmFactory();
        // With 'A' this derives keys A, C and E for client to server. With 'B' it derives B, D and
        // F for server to client. The IV length is the cipher's block length.
        byte[] iv = keyExchange.deriveKey(ivLetter, sessionId, factory.getCipherBlockLength(cipher));
        byte[] key = keyExchange.deriveKey((char) (ivLetter + 2), sessionId, factory.getCipherKeyLength(cipher));
        byte[] macKey = keyExchange.deriveKey((char) (ivLetter + 4), sessionId, factory.getMacKeyLength(mac));
        stream.setCipher(factory.getCipher(cipher, key, iv, mode));
        stream.setMac(factory.getMac(mac, macKey));
        stream.setCompression(factory.getCompression(compression, mode));
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        // Returning true marks the message consumed, so receiveMessage returns null for it.
        return true;
    }

    public boolean onSshMsgDebug(SshMsgDebug message) {
        // always_display messages log at LEVEL_4, and others at LEVEL_1.
        logger.log(message.isAlwaysDisplay() ? Level2.LEVEL_4 : Level2.LEVEL_1, message.getMessage());
        return true;
    }

    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        return true;
    }

    public TransportConfiguration getConfiguration() {
        return configuration;
    }

    public AlgorithmSuite getAlgorithmSuite() {
        return algorithmSuite;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * V_C: the client's identification line, without CR LF.
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * V_S: the server's identification line, without CR LF.
     */
    public String getServerVersion() {
        return serverVersion;
    }

    /**
     * The exchange hash of the first key exchange, or null before it.
     */
    public byte[] getSessionId() {
        return sessionId;
    }
}
