package com.elrorio.inet.sync;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.LabelNode;
import com.elrorio.inet.listing.ValueNode;
import com.elrorio.inet.net.SocketSettings;
import com.elrorio.util.Flags;
import com.elrorio.util.HostVerifier;

/**
 * The control connection of an FTP session (RFC 959): sends command lines,
 * reads the replies, raises TLS on the connection when the server accepts
 * an AUTH command (RFC 2228, 4217) and opens the data connections, passive
 * (PASV) or active (PORT).
 */
class ControlConnection {

    /**
     * A reply of the server: its code and its lines.
     */
    static class Reply {

        final int code;
        final String text;

        Reply(int code, String text) {
            this.code = code;
            this.text = text;
        }

        boolean isPositive() {
            // Codes 1xx to 3xx are positive; 4xx and 5xx are not.
            return code >= 100 && code < 400;
        }
    }

    /**
     * Matches the six numbers h1,h2,h3,h4,p1,p2 of a PASV reply.
     */
    private static final Pattern HOST_PORT = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    private final RemoteFolder session;
    private final String host;
    private final String[] cipherSuites;
    private final HostVerifier verifier;
    private SSLContext context;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Reply reply;
    /**
     * The protection level of data connections, 'C' until a PROT command succeeds.
     */
    private char protection = 'C';
    /**
     * The number of transfer replies still owed by the server. issueCommand reads them before
     * sending.
     */
    private int pendingReplies;
    /**
     * Set by both passive and active mode to the port of the last data connection.
     */
    int dataPort;
    /**
     * When set, passive data connections go to this host instead of the one in the PASV reply.
     */
    String activeHost;

    private ControlConnection(RemoteFolder session, String host, String[] cipherSuites, HostVerifier verifier) {
        this.session = session;
        this.host = host;
        this.cipherSuites = cipherSuites;
        this.verifier = verifier;
    }

    /**
     * Connects and reads the server's greeting.
     *
     * @param context  when not null, TLS starts before the greeting (implicit TLS)
     * @param verifier when not null, checks the host name against the TLS session
     */
    static ControlConnection create(RemoteFolder session, SocketSettings settings, SSLContext context,
                                    String[] cipherSuites, HostVerifier verifier) throws ClientException {
        ControlConnection connection = new ControlConnection(session, settings.getHost(), cipherSuites, verifier);
        connection.context = context;
        try {
            connection.attach(settings.openSocket());
            // Implicit TLS: the handshake comes before the greeting, which then arrives encrypted.
            if (context != null) {
                connection.startTls();
            }
            connection.readReply();
        } catch (IOException e) {
            // On any I/O failure the socket is closed before the exception is passed on.
            connection.close();
            throw new ClientException(e.getMessage(), e);
        }
        // A negative greeting also closes the connection.
        if (!connection.reply.isPositive()) {
            connection.close();
            throw new ClientException(connection.reply.text);
        }
        session.setBanner(connection.reply.text);
        return connection;
    }

    void setSecuritySettings(Object settings) {
        // Anything other than an SSLContext or null throws a ClassCastException.
        context = (SSLContext) settings;
    }

    Reply getReply() {
        return reply;
    }

    boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    boolean isSecure() {
        return socket instanceof SSLSocket;
    }

    /**
     * Sends a command and reads its reply; a 234 reply (AUTH accepted)
     * starts TLS on this connection.
     *
     * @return the text of the reply, whether positive or not
     */
    String issueCommand(String command) throws ClientException {
        try {
            // Owed transfer replies are read first, so the reply read after this command is its
            // own.
            while (pendingReplies > 0) {
                pendingReplies--;
                readReply();
            }
            session.log(command);
            session.fireProgress(new ValueNode(session, command));
            // Each command ends in CRLF and is encoded with the session's remote encoding.
            out.write((command + "\r\n").getBytes(session.getRemoteEncoding()));
            out.flush();
            readReply();
            // A 234 reply means AUTH was accepted. TLS starts at once, before any other command is
            // sent.
            if (reply.code == 234) {
                startTls();
            }
        } catch (IOException e) {
            // Any I/O failure closes the control connection.
            close();
            throw new ClientException(e.getMessage(), e);
        }
        return reply.text;
    }

    /**
     * Sends a command that must be answered positively.
     */
    void expect(String command) throws ClientException {
        issueCommand(command);
        if (!reply.isPositive()) {
            throw new ClientException(reply.text);
        }
    }

    void initProtection() throws ClientException {
        // PROT may only follow a PBSZ. With TLS the buffer size is 0.
        expect("PBSZ 0");
    }

    void setProtectionLevel(char level) throws ClientException {
        expect("PROT " + level);
        // The level is kept only after a positive reply, and later data connections use it.
        protection = level;
    }

    /**
     * Opens a data connection and sends the command that uses it; the
     * reply that ends the transfer is read by {@link #complete()}.
     *
     * @param command         the transfer command (RETR, STOR, LIST...)
     * @param restartPosition when above 0, sent first with REST
     * @return the socket of the data connection
     */
    Socket openData(String command, long restartPosition) throws ClientException {
        // REST must come before the transfer command for the transfer to resume at that byte.
        if (restartPosition > 0) {
            expect("REST " + restartPosition);
        }
        Socket data = null;
        ServerSocket server = null;
        try {
            if (session.isPassiveMode()) {
                data = passive().connect(host);
            } else {
                // In active mode, listen on a free port of the control connection's local address,
                // with a backlog of 1.
                server = new ServerSocket(0, 1, socket.getLocalAddress());
                server.setSoTimeout(session.getConnectTimeout());
                dataPort = server.getLocalPort();
                byte[] address = socket.getLocalAddress().getAddress();
                // Each address byte is masked with 255, so byte -64 prints as 192. The port is
                // split high and low: 50000 is sent as 195,80.
                expect("PORT " + (address[0] & 255) + ',' + (address[1] & 255) + ',' + (address[2] & 255) + ',' + (address[3] & 255)
                        + ',' + (dataPort >> 8) + ',' + (dataPort & 255));
            }
            expect(command);
            // The data connection needs a 1xx reply first. A 2xx or 3xx reply here is a failure,
            // and 4xx or 5xx replies were already thrown by expect.
            if (reply.code >= 200) {
                throw new ClientException(reply.text);
            }
            // The reply that ends the transfer is still owed. complete() or the next command reads
            // it.
            pendingReplies++;
            if (server != null) {
                // The accept comes after the command, because the server connects only on
                // receiving it. The wait is bounded by the connect timeout.
                data = server.accept();
                // Under PROT P the data connection runs TLS as well.
                data = protection == 'P' ? wrapSocket(this, data, true) : data;
                configureSocket(this, data);
            }
            return data;
        } catch (IOException e) {
            // Any data socket is closed on failure, so the caller never receives a half-opened
            // one.
            Flags.closeQuietly(data);
            throw new ClientException(e.getMessage(), e);
        } catch (ClientException e) {
            Flags.closeQuietly(data);
            throw e;
        } finally {
            // The listening socket is always closed; only the accepted socket is kept.
            Flags.closeQuietly(server);
        }
    }

    private Connector passive() throws ClientException {
        expect("PASV");
        // The three-digit code is skipped before the search for the six numbers.
        Matcher m = HOST_PORT.matcher(reply.text.substring(3));
        if (!m.find()) {
            throw new ClientException(reply.text);
        }
        String dataHost = activeHost != null ? activeHost
                : m.group(1) + '.' + m.group(2) + '.' + m.group(3) + '.' + m.group(4);
        // The port comes from the last two numbers: 195,80 gives 195*256+80 = 50000.
        dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
        // Without a proxy the data host is reached directly; otherwise the connection goes through
        // the session's proxy.
        if (session.getProxyHost() == null) {
            return new SocketConnector(this, this, dataHost, host, dataPort, session.getConnectTimeout(),
                    protection == 'P', false);
        }
        return new SocketConnector(this, this, dataHost, host, dataPort, session.getConnectTimeout(),
                protection == 'P', false, session.getProxyHost(), session.getProxyPort(), session.getProxyUser(),
                session.getProxyPassword(), null);
    }

    /**
     * Reads the reply that ends the transfer of the last data connection.
     */
    Reply complete() throws ClientException {
        // Reads the owed reply if there is one. Otherwise the last reply is returned again.
        if (pendingReplies > 0) {
            pendingReplies--;
            return nextReply();
        }
        return reply;
    }

    /**
     * Reads the next reply.
     */
    Reply nextReply() throws ClientException {
        try {
            readReply();
        } catch (IOException e) {
            close();
            throw new ClientException(e.getMessage(), e);
        }
        return reply;
    }

    void close() {
        Flags.closeQuietly(socket);
    }

    /**
     * Notes the host a data connection is being opened to.
     */
    void notifyConnect(String host) {
        session.log(host);
    }

    /**
     * Called when the opening of a data connection ends, opened or not;
     * nothing is held while it runs.
     */
    void connectFinished() {
    }

    private void startTls() throws IOException {
        // The TLS socket wraps the current one, and closing it also closes the plain socket.
        attach(wrapSocket(this, socket, true));
        ((SSLSocket) socket).startHandshake();
        // The host name is checked only after the handshake. A mismatch fails as an IOException.
        if (verifier != null && !verifier.verify(host, ((SSLSocket) socket).getSession())) {
            throw new IOException(host);
        }
    }

    private void attach(Socket socket) throws IOException {
        this.socket = socket;
        // Each read on the control connection waits at most the session's read timeout.
        socket.setSoTimeout(session.getReadTimeout());
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    private void readReply() throws IOException {
        String line = readLine();
        StringBuilder text = new StringBuilder(line);
        // A '-' as fourth character opens a multi-line reply. It ends at the line that starts with
        // the same code and a space, as "220-" and then "220 ".
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + ' ';
            do {
                line = readLine();
                text.append('\n').append(line);
            } while (!line.startsWith(end));
        }
        int code;
        try {
            // The code is taken from the last line. A line that is too short or not numeric fails
            // as an IOException.
            code = Integer.parseInt(line.substring(0, 3));
        } catch (RuntimeException e) {
            throw new IOException(line);
        }
        reply = new Reply(code, text.toString());
        session.fireProgress(new LabelNode(session, reply.text));
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time up to LF. End of stream before LF fails.
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                throw new IOException(host);
            }
            line.write(c);
        }
        String s = line.toString(session.getRemoteEncoding());
        // A trailing CR is dropped, so both CRLF and a bare LF end a line.
        s = s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        session.log(s);
        return s;
    }

    static Socket wrapSocket(ControlConnection connection, Socket socket, boolean autoClose) throws IOException {
        // Uses the context set by create or by setSecuritySettings, and the control connection's
        // host name.
        SSLSocket ssl = (SSLSocket) connection.context.getSocketFactory()
                .createSocket(socket, connection.host, socket.getPort(), autoClose);
        // In client mode, this side starts the handshake.
        ssl.setUseClientMode(true);
        // Null cipher suites leave the context's defaults in place.
        if (connection.cipherSuites != null) {
            ssl.setEnabledCipherSuites(connection.cipherSuites);
        }
        return ssl;
    }

    static void configureSocket(ControlConnection connection, Socket socket) throws IOException {
        // Data sockets use the data timeout, not the read timeout of the control connection.
        socket.setSoTimeout(connection.session.getDataTimeout());
        socket.setKeepAlive(connection.session.isKeepAlive(false));
    }

    static InetAddress getLocalAddress(ControlConnection connection) {
        return connection.socket.getLocalAddress();
    }

    /**
     * The local port of data connections: 0, any free one.
     */
    static int getLocalPort(ControlConnection connection) {
        return 0;
    }

    static RemoteFolder getLogger(ControlConnection connection) {
        return connection.session;
    }
}
