package com.elrorio.inet.sync;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;

import com.elrorio.inet.listing.AbstractClient;
import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.EntryListEvent;
import com.elrorio.inet.listing.FromToNode;
import com.elrorio.inet.listing.FtpListingParser;
import com.elrorio.inet.listing.ListingFormat;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.UnixListingParser;
import com.elrorio.inet.net.SocketSettings;
import com.elrorio.util.Flags;
import com.elrorio.util.HostVerifier;

/**
 * The FTP engine: an {@link AbstractClient} over a {@link ControlConnection}
 * (RFC 959, with SIZE, MDTM and REST of RFC 3659). A secure session raises
 * TLS with the strategy its mode picks: 0 {@link ExplicitTlsStrategy},
 * 1 {@link ImplicitTlsStrategy}, 2 {@link SslSessionStrategy} (TLS from the
 * first byte); the data connections are protected as PROT says.
 */
public class RemoteFolder extends AbstractClient {

    static boolean bypass;

    private ControlConnection control;
    private ConnectionStrategy strategy;
    private SSLContext sslContext;
    /**
     * Port used by connect; it stays DEFAULT_FTP_PORT until setPort changes it.
     */
    private int port = DEFAULT_FTP_PORT;
    /**
     * Set only after authenticate succeeds and cleared by connect and disconnect; isLoggedIn also
     * requires the control connection to be open.
     */
    private boolean loggedIn;
    private boolean autoReconnect;
    private boolean compression;
    /**
     * True by default, so login sends PROT C only when this was turned off and the control
     * connection is secure.
     */
    private boolean secureData = true;
    private boolean recursive;
    private boolean utf8Enabled;
    /**
     * 0 picks the transfer strategy by content type, 1 ascii, 2 binary; binary is the default.
     */
    private int fileTypeCode = 2;
    /**
     * A negative timeout means unset: read, write and connect fall back to getTimeout(), and the
     * data timeout falls back to the read timeout.
     */
    private int readTimeout = -1;
    private int writeTimeout = -1;
    private int connectTimeout = -1;
    private int dataTimeout = -1;
    private HostVerifier hostVerifier;

    /**
     * Connects and, when a user is set, logs in.
     */
    public synchronized void connect() throws ClientException {
        // The proxy form is used only when proxyHost is set; the connect timeout falls back to the
        // general timeout when unset.
        SocketSettings settings = proxyHost == null ? new SocketSettings(host, port, getConnectTimeout())
                : new SocketSettings(host, port, getConnectTimeout(), proxyHost, proxyPort, proxyUser, proxyPassword,
                null);
        // Without security a plain strategy is used; mode 1 is implicit TLS, mode 2 TLS from the
        // first byte, and any other mode, 0 included, explicit TLS.
        strategy = !isSecure() ? new ConnectionStrategy(null) : getMode() == 1 ? new ImplicitTlsStrategy(null)
                : getMode() == 2 ? new SslSessionStrategy(null) : new ExplicitTlsStrategy(null);
        // Counts tries from 0: with retryCount 2, tries 0 and 1 swallow their failure and try 2
        // rethrows, so at most three tries are made; a negative retryCount allows one.
        for (int attempt = 0; ; attempt++) {
            try {
                control = strategy.createSession(this, settings,
                        isSecure() ? (SSLContext) getSecuritySettings() : null, null, hostVerifier);
                break;
            } catch (ClientException e) {
                if (attempt >= retryCount) {
                    throw e;
                }
            }
        }
        // Cleared before login so that login, seeing a connected but not logged-in session,
        // authenticates instead of returning early.
        loggedIn = false;
        if (user != null) {
            login(user, password);
        }
    }

    /**
     * Logs in, connecting first when needed; does nothing when logged in.
     */
    public synchronized void login(String username, String password) throws ClientException {
        setUser(username);
        setPassword(password);
        // When disconnected, login hands over to connect, which logs in itself when a user is set,
        // and returns so the steps below are not run twice.
        if (!isConnected()) {
            connect();
            return;
        }
        // An already logged-in session sends nothing; the new credentials are only stored for
        // later connects.
        if (loggedIn) {
            return;
        }
        strategy.authenticate(control, username, password, account);
        loggedIn = true;
        // The server is always put in binary type; ascii conversion is done by the transfer
        // strategy on this side.
        control.expect("TYPE I");
        if (utf8Enabled) {
            // Once the flag is set, getRemoteEncoding reports UTF-8, whatever the server answers
            // here.
            control.issueCommand("OPTS UTF8 ON");
        }
        if (control.isSecure() && !secureData) {
            control.setProtectionLevel('C');
        }
        // setCompression sends MODE only when logged in, so a flag set before login takes effect
        // here.
        if (compression) {
            setCompression(true);
        }
        // Restores the working directory on each new login, such as after a reconnect.
        if (remoteDirectory != null) {
            changeDirectory(remoteDirectory);
        }
    }

    public synchronized void disconnect() throws ClientException {
        if (control == null) {
            return;
        }
        try {
            // The finally block closes and drops the connection even when QUIT fails, so
            // isConnected is false afterwards while the failure still propagates.
            control.issueCommand("QUIT");
        } finally {
            control.close();
            control = null;
            loggedIn = false;
        }
    }

    /**
     * Same as disconnect, but a failure is logged instead of thrown.
     */
    public void logout() {
        try {
            disconnect();
        } catch (ClientException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * Reconnects with the stored host, port and credentials.
     */
    public synchronized void resetSession() throws ClientException {
        logout();
        connect();
    }

    public synchronized boolean isConnected() {
        return control != null && control.isOpen();
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn && isConnected();
    }

    /**
     * Whether the control connection runs over TLS.
     */
    public synchronized boolean isAuthenticated() {
        return control != null && control.isSecure();
    }

    /**
     * Goes through control(), which may reconnect; a reply that is not positive throws with its
     * text. ForwardSyncThread uses this to send RETR and then readResponse to wait for the reply
     * that ends it.
     */
    public synchronized void sendCommand(String command) throws ClientException {
        String text = control().issueCommand(command);
        if (!control.getReply().isPositive()) {
            throw new ClientException(text);
        }
    }

    /**
     * Reads the next reply, such as the one that ends a transfer started
     * with {@link #sendCommand}.
     */
    public synchronized void readResponse() throws ClientException {
        ControlConnection.Reply reply = control().nextReply();
        if (!reply.isPositive()) {
            throw new ClientException(reply.text);
        }
    }

    public synchronized String getLastResponse() {
        // Null when there is no connection or no reply has been read yet.
        return control == null || control.getReply() == null ? null : control.getReply().text;
    }

    public synchronized int getReplyCode() {
        return control == null || control.getReply() == null ? 0 : control.getReply().code;
    }

    /**
     * The class of the last reply: its first digit.
     */
    public synchronized int getStatusCode() {
        // For reply 226 this gives 2; with no reply it gives 0.
        return getReplyCode() / 100;
    }

    /**
     * Sets the protection of the data connections (PROT C or P).
     */
    public synchronized void setDataProtection(char level) throws ClientException {
        // Unlike setSecureData, this sends PROT right away and throws on failure.
        control().setProtectionLevel(level);
    }

    public synchronized void setSecureData(boolean secureData) {
        this.secureData = secureData;
        try {
            // PROT is sent only when logged in over TLS; otherwise the flag is just stored for
            // login, and a refused PROT is logged while the flag keeps its new value.
            if (isLoggedIn() && control.isSecure()) {
                control.setProtectionLevel(secureData ? 'P' : 'C');
            }
        } catch (ClientException e) {
            logMessage(e.getMessage());
        }
    }

    public synchronized boolean isSecureData() {
        return secureData;
    }

    /**
     * Asks for MODE Z (deflate) or MODE S; a refusal turns compression off.
     */
    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
        try {
            if (isLoggedIn()) {
                // Before login only the flag is stored; any refusal, even of MODE S, leaves
                // compression off so data streams are not wrapped in deflate.
                control.expect(compression ? "MODE Z" : "MODE S");
            }
        } catch (ClientException e) {
            this.compression = false;
        }
    }

    public synchronized void prepareTransfer() throws ClientException {
        if (!isLoggedIn()) {
            login();
        }
    }

    public synchronized void completeTransfer() {
        try {
            // Reads the completion reply of a stream opened with openStoreStream or
            // openRetrieveStream; a failure is logged, not thrown.
            finish();
        } catch (ClientException e) {
            logMessage(e.getMessage());
        }
    }

    public synchronized String storeStream(InputStream in, String remoteFile, boolean overwrite,
                                           long restartPosition, long totalSize, boolean unique)
            throws ClientException {
        // The old file is deleted only for a fresh overwrite: no restart offset and no unique
        // name; a failed delete, such as for a missing file, is only logged.
        if (overwrite && restartPosition == 0 && !unique) {
            try {
                deleteFile(remoteFile);
            } catch (ClientException e) {
                logMessage(e.getMessage());
            }
        }
        // The restart offset is both skipped in the local stream and passed with the command, so
        // local and remote positions match.
        skipBytes(in, restartPosition);
        // STOU without a name lets the server choose one.
        String command = unique ? (remoteFile == null ? "STOU" : "STOU " + remoteFile) : "STOR " + remoteFile;
        Socket data = openData(command, restartPosition);
        String text = control.getReply().text;
        // Looks in the reply that opened the data connection for a server-chosen name; for text
        // ending in "FILE: abc1" the method returns "abc1", otherwise the name it was given.
        int name = text.indexOf("FILE: ");
        OutputStream out = null;
        try {
            out = output(data);
            transferStrategy().transfer(in, out, remoteFile, 0, totalSize, restartPosition);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            // The stream and socket are closed before finish, since the server sends the
            // completion reply only after the data connection ends; closing a DeflaterOutputStream
            // also writes the end of the compressed data.
            Flags.closeQuietly(out);
            Flags.closeQuietly(data);
        }
        finish();
        return name < 0 ? remoteFile : text.substring(name + 6).trim();
    }

    public synchronized String sendStream(InputStream in, String remoteFile) throws ClientException {
        // A unique store with no overwrite, restart offset or known size.
        return storeStream(in, remoteFile, false, 0, 0, true);
    }

    public synchronized OutputStream openStoreStream(String remoteFile, boolean append, long restartPosition)
            throws ClientException {
        // The caller owns the returned stream: it must close it and then call completeTransfer to
        // read the completion reply.
        Socket data = openData((append ? "APPE " : "STOR ") + remoteFile, restartPosition);
        try {
            return output(data);
        } catch (IOException e) {
            Flags.closeQuietly(data);
            throw new ClientException(e.getMessage(), e);
        }
    }

    public synchronized InputStream openRetrieveStream(String remoteFile, long restartPosition)
            throws ClientException {
        // As with openStoreStream, the caller closes the stream and then calls completeTransfer.
        Socket data = openData("RETR " + remoteFile, restartPosition);
        try {
            return input(data);
        } catch (IOException e) {
            Flags.closeQuietly(data);
            throw new ClientException(e.getMessage(), e);
        }
    }

    public synchronized void retrieveStream(OutputStream out, String remoteFile, long restartPosition)
            throws ClientException {
        InputStream in = openRetrieveStream(remoteFile, restartPosition);
        try {
            // When the transfer throws, the stream is still closed but finish is not called.
            transferStrategy().transfer(in, out, remoteFile, 1, 0, restartPosition);
        } finally {
            Flags.closeQuietly(in);
        }
        finish();
    }

    public synchronized String getFileContent(String remoteFile) throws ClientException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        retrieveStream(bytes, remoteFile, 0);
        try {
            // The bytes are decoded with the remote charset: UTF-8 when enabled, else the one set,
            // else the local one.
            return bytes.toString(getRemoteEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * The name the server lists for a path (NLST).
     */
    public synchronized String getFileName(String remoteFile) throws ClientException {
        Vector names = listNames(remoteFile);
        if (names.isEmpty()) {
            throw new ClientException(getLastResponse());
        }
        // Only the first NLST line is returned; an empty listing throws with the last reply.
        return (String) names.elementAt(0);
    }

    /**
     * Whether the server lists a feature (FEAT) with this name.
     */
    public synchronized boolean hasFeature(String feature) {
        try {
            StringTokenizer lines = new StringTokenizer(issueCommand("FEAT"), "\n");
            while (lines.hasMoreTokens()) {
                // Case-insensitive prefix match per reply line, so asking for "mlst" matches a
                // line reading " MLST type*;size*;".
                if (lines.nextToken().trim().toUpperCase().startsWith(feature.toUpperCase())) {
                    return true;
                }
            }
        } catch (ClientException e) {
            logMessage(e.getMessage());
        }
        return false;
    }

    public synchronized long getFileSize(String remoteFile) throws ClientException {
        try {
            // value strips the code, so "213 1024" gives 1024; a reply that is not a number throws
            // with its text.
            return Long.parseLong(value(issueCommand("SIZE " + remoteFile)));
        } catch (NumberFormatException e) {
            throw new ClientException(getLastResponse(), e);
        }
    }

    public synchronized Date getFileDate(String remoteFile) throws ClientException {
        String time = value(issueCommand("MDTM " + remoteFile));
        try {
            // A value longer than 14 characters, such as one with fractional seconds, is cut to
            // its first 14 before parsing with the yyyyMMddHHmmss pattern in the session's time
            // zone.
            return timestampFormat().parse(time.length() > 14 ? time.substring(0, 14) : time);
        } catch (ParseException e) {
            throw new ClientException(getLastResponse(), e);
        }
    }

    /**
     * Sets the modification time with MDTM and a time argument.
     */
    public synchronized void setFileDate(String remoteFile, Date date) throws ClientException {
        sendCommand("MDTM " + timestampFormat().format(date) + ' ' + remoteFile);
    }

    /**
     * Sets the modification time with MFMT.
     */
    public synchronized void setFileModified(String remoteFile, Date date) throws ClientException {
        sendCommand("MFMT " + timestampFormat().format(date) + ' ' + remoteFile);
    }

    /**
     * Sets the access and modification times with SITE UTIME.
     */
    public synchronized void setFileAccessed(String remoteFile, Date date) throws ClientException {
        sendCommand("SITE UTIME " + timestampFormat().format(date) + ' ' + remoteFile);
    }

    public synchronized void deleteFile(String remoteFile) throws ClientException {
        sendCommand("DELE " + remoteFile);
    }

    public synchronized void renameFile(String fromFile, String toFile) throws ClientException {
        // When RNFR is refused, RNTO is never sent; the progress event is fired only after both
        // succeed.
        sendCommand("RNFR " + fromFile);
        sendCommand("RNTO " + toFile);
        fireProgress(new FromToNode(this, fromFile, toFile));
    }

    /**
     * Lists a directory (LIST, or LIST -R when recursive) with the listing
     * format of the owning FtpClient, Unix ls lines by default.
     */
    public synchronized Vector listFiles(String remoteDirectory) throws ClientException {
        // A new Unix parser is made per call when the owner has no listing format.
        ListingFormat format = owner == null || owner.getListingFormat() == null ? new UnixListingParser()
                : owner.getListingFormat();
        return parse(format, listing(recursive ? "LIST -R" : "LIST", remoteDirectory));
    }

    /**
     * Lists a directory with MLSD facts (RFC 3659).
     */
    public synchronized Vector getDirectoryListing(String directory) throws ClientException {
        return parse(new FtpListingParser(), listing("MLSD", directory));
    }

    /**
     * Lists the entries of a directory whose names match a pattern, which the
     * server expands.
     */
    public synchronized Vector listFilesPattern(String directory, String pattern) throws ClientException {
        return listFiles(directory == null || directory.length() == 0 ? pattern : directory + '/' + pattern);
    }

    public synchronized Vector listRoots() throws ClientException {
        return listFiles("/");
    }

    public synchronized Vector listNames(String remoteDirectory) throws ClientException {
        Vector names = new Vector();
        // Splitting on both CR and LF drops empty tokens, so CRLF line ends give no blank names.
        StringTokenizer lines = new StringTokenizer(listing("NLST", remoteDirectory), "\r\n");
        while (lines.hasMoreTokens()) {
            names.addElement(lines.nextToken());
        }
        return names;
    }

    public synchronized DirectoryEntry getFileInfo(String remoteFile) throws ClientException {
        // Lists the path itself and returns the first parsed entry; an empty result throws with
        // the last reply.
        Vector entries = listFiles(remoteFile);
        if (entries.isEmpty()) {
            throw new ClientException(getLastResponse());
        }
        return (DirectoryEntry) entries.elementAt(0);
    }

    public synchronized void setRecursive(boolean recursive) throws ClientException {
        this.recursive = recursive;
    }

    public synchronized String getPwd() throws ClientException {
        String text = issueCommand("PWD");
        int start = text.indexOf('"');
        int end = text.lastIndexOf('"');
        // A quoted path has its doubled quotes undone: the reply 257 "/a ""b""" is current gives
        // /a "b"; without a quote pair the text after the code is returned.
        return start < 0 || end <= start ? value(text) : text.substring(start + 1, end).replace("\"\"", "\"");
    }

    public synchronized void changeDirectory(String remoteDirectory) throws ClientException {
        sendCommand("CWD " + remoteDirectory);
    }

    public synchronized void changeToParent() throws ClientException {
        sendCommand("CDUP");
    }

    public synchronized void makeDirectory(String remoteDirectory) throws ClientException {
        sendCommand("MKD " + remoteDirectory);
    }

    public synchronized void removeDirectory(String remoteDirectory) throws ClientException {
        sendCommand("RMD " + remoteDirectory);
    }

    public synchronized void deleteDirectory(String remoteDirectory, boolean recursive) throws ClientException {
        // Without the recursive flag, RMD is sent and fails on a directory that is not empty when
        // the server refuses it.
        if (recursive) {
            deleteRecursive(remoteDirectory);
        } else {
            removeDirectory(remoteDirectory);
        }
    }

    public synchronized String getSystemType() throws ClientException {
        // For the reply "215 UNIX Type: L8" this returns "UNIX Type: L8".
        return value(issueCommand("SYST"));
    }

    public synchronized String getWelcomeMessage() throws ClientException {
        return getBanner();
    }

    public synchronized void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public synchronized boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * The transfer mode: 0 auto (by MIME type), 1 ascii, 2 binary. The server
     * stays in TYPE I; the ascii conversion is done here.
     */
    public synchronized int getFileTypeCode() {
        return fileTypeCode;
    }

    public synchronized void setFileTypeCode(int fileTypeCode) throws ClientException {
        this.fileTypeCode = fileTypeCode;
    }

    public synchronized void setBinaryMode(boolean binaryMode) {
        // false selects ascii, not automatic mode.
        fileTypeCode = binaryMode ? 2 : 1;
    }

    public synchronized boolean isBinaryMode() {
        return fileTypeCode == 2;
    }

    public synchronized void setAutoTransferMode(boolean enabled) {
        // Turning automatic mode off selects binary, not the mode set before.
        fileTypeCode = enabled ? 0 : 2;
    }

    public synchronized boolean isAnonymous() {
        // Case-insensitive, so "Anonymous" and "FTP" count as well.
        return "anonymous".equalsIgnoreCase(user) || "ftp".equalsIgnoreCase(user);
    }

    public synchronized void setUtf8Enabled(boolean enabled) {
        utf8Enabled = enabled;
    }

    public synchronized boolean isUtf8Enabled() {
        return utf8Enabled;
    }

    /**
     * Active mode (PORT) is the opposite of passive mode (PASV).
     */
    public synchronized void setActive(boolean active) {
        setPassiveMode(!active);
    }

    public synchronized boolean isActive() {
        return !isPassiveMode();
    }

    /**
     * The port of the last data connection.
     */
    public synchronized int getDataPort() {
        // 0 when there is no connection.
        return control == null ? 0 : control.dataPort;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public synchronized int getReadTimeout() {
        return readTimeout < 0 ? getTimeout() : readTimeout;
    }

    public synchronized void setWriteTimeout(int timeout) {
        writeTimeout = timeout;
    }

    public synchronized int getWriteTimeout() {
        return writeTimeout < 0 ? getTimeout() : writeTimeout;
    }

    public synchronized void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public synchronized int getConnectTimeout() {
        return connectTimeout < 0 ? getTimeout() : connectTimeout;
    }

    public synchronized void setDataTimeout(int timeout) {
        dataTimeout = timeout;
    }

    synchronized int getDataTimeout() {
        // With both data and read timeouts at -1, the data timeout is getTimeout().
        return dataTimeout < 0 ? getReadTimeout() : dataTimeout;
    }

    protected synchronized boolean hasListeners() {
        return super.hasListeners();
    }

    /**
     * Hands an event to the listeners.
     */
    void fireProgress(Node node) {
        dispatch(node);
    }

    void log(String line) {
        logMessage(line);
    }

    String getLocalEncoding() {
        return Charset.defaultCharset().name();
    }

    /**
     * The charset of the server's names and text: UTF-8 once OPTS UTF8 is on,
     * else the one set, else the local one.
     */
    String getRemoteEncoding() {
        // With UTF-8 off and charset null or empty, the JVM default charset is used.
        return utf8Enabled ? "UTF-8" : charset == null || charset.length() == 0 ? getLocalEncoding() : charset;
    }

    /**
     * Sets what checks the TLS session of the control connection, null for no check.
     */
    public synchronized void setHostVerifier(HostVerifier verifier) {
        hostVerifier = verifier;
    }

    /**
     * Sets the SSLContext of the TLS connections.
     */
    public synchronized void setSecuritySettings(SSLContext context) {
        sslContext = context;
    }

    /**
     * The SSLContext of the TLS connections: the one set, else the JVM's default one.
     */
    synchronized Object getSecuritySettings() throws ClientException {
        // The JVM default context is fetched once and cached in sslContext; a missing algorithm
        // becomes a ClientException.
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new ClientException(e.getMessage(), e);
            }
        }
        return sslContext;
    }

    /**
     * Package helpers give other classes of this package read access to the session's inherited
     * fields.
     */
    static String getCurrentPath(RemoteFolder session) {
        return session.remoteFile;
    }

    static File getLocalDir(RemoteFolder session) {
        return session.localDirectory == null ? null : new File(session.localDirectory);
    }

    /**
     * Progress is reported at intervals of the buffer size.
     */
    static long getProgressInterval(RemoteFolder session) {
        return session.getBufferSize();
    }

    static boolean isCancelled(RemoteFolder session) {
        return session.isAborted();
    }

    /**
     * Re-encodes one character from one charset to another.
     */
    static int convertChar(int c, String fromCharset, String toCharset) {
        // No conversion is done when either charset is null or both are the same.
        if (fromCharset == null || toCharset == null || fromCharset.equals(toCharset)) {
            return c;
        }
        // Only the low eight bits of c are used as one byte in the source charset and re-encoded
        // in the target one.
        byte[] bytes = new String(new byte[]{(byte) c}, Charset.forName(fromCharset)).getBytes(
                Charset.forName(toCharset));
        // A one-byte result is returned unsigned, from 0 to 255; when the target needs more or
        // fewer bytes, the character is returned unchanged.
        return bytes.length == 1 ? bytes[0] & 255 : c;
    }

    private ControlConnection control() throws ClientException {
        // A lost connection is rebuilt, with login when a user is set, only if autoReconnect is on
        // and a host is known; otherwise the call fails with the host in the message.
        if (!isConnected()) {
            if (!autoReconnect || host == null) {
                throw new ClientException("Not connected: " + host);
            }
            connect();
        }
        return control;
    }

    private Socket openData(String command, long restartPosition) throws ClientException {
        // The aborted flag is reset before each new data command.
        aborted = false;
        return control().openData(command, restartPosition);
    }

    private InputStream input(Socket data) throws IOException {
        // Wraps the data stream in inflate or deflate while compression is on, matching the MODE Z
        // that was accepted.
        return compression ? new InflaterInputStream(data.getInputStream()) : data.getInputStream();
    }

    private OutputStream output(Socket data) throws IOException {
        return compression ? new DeflaterOutputStream(data.getOutputStream()) : data.getOutputStream();
    }

    private void finish() throws ClientException {
        // Reads the reply that ends the transfer; a reply that is not positive throws with its
        // text.
        ControlConnection.Reply reply = control().complete();
        if (!reply.isPositive()) {
            throw new ClientException(reply.text);
        }
    }

    private String listing(String command, String directory) throws ClientException {
        // With no directory the command goes alone; otherwise "LIST" and "/pub" give "LIST /pub".
        Socket data = openData(directory == null || directory.length() == 0 ? command : command + ' ' + directory,
                0);
        String text;
        try {
            // The whole listing is read into memory before parsing, and the socket is closed
            // before finish reads the completion reply.
            text = Flags.readString(createReader(input(data)));
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            Flags.closeQuietly(data);
        }
        finish();
        return text;
    }

    private Vector parse(ListingFormat format, String text) throws ClientException {
        try {
            Vector entries = new Vector();
            Enumeration parsed = format.parseAll(new BufferedReader(new StringReader(text)));
            while (parsed.hasMoreElements()) {
                entries.addElement(parsed.nextElement());
            }
            // Listeners get an event over the parsed entries before the list is returned.
            fireProgress(new EntryListEvent(this, entries.elements()));
            return entries;
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private TransferStrategy transferStrategy() {
        // A new strategy is made per transfer: 1 ascii, 2 binary, and any other value, 0 included,
        // routes by content type.
        return fileTypeCode == 1 ? new AsciiTransferStrategy(this)
                : fileTypeCode == 2 ? new BinaryTransferStrategy(this) : new ContentTypeRouter(this);
    }

    private SimpleDateFormat timestampFormat() {
        // A new formatter per call, set to the session's time zone, so MDTM, MFMT and UTIME values
        // are read and written in that zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(getTimeZone());
        return format;
    }

    private static String value(String reply) {
        // Drops the three-digit code and its separator and trims; a reply of four characters or
        // fewer gives an empty string.
        return reply.length() > 4 ? reply.substring(4).trim() : "";
    }
}
