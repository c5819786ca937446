/*
 * Sends HTTP requests over a socket and gathers the server's reply into a Response. A public entry
 * point (send, sendFile or sendToFile) stores the request in the shared request field under the
 * object lock. It then runs one transfer method, which opens a connection through connect, writes
 * headers and body, reads the status line and then every remaining byte until the stream ends, and
 * calls disconnect in a finally block. connect reads the stored request with the proxy and timeout
 * settings. Registered TransferListeners get a status event on connect, progress events while
 * writing (direction 1) and reading (direction 0), and a message event on disconnect.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.net.SocketConnector;
import com.elrorio.inet.util.ParsedUrl;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * TransferClient implements HTTP transfer mechanism for requests
 * </p>
 *
 */
public class TransferClient implements Serializable {

    /**
     * A <code>java.util.Vector</code> storing a list of registered listeners.
     */
    protected transient Vector listeners = new Vector();
    /**
     * The request being sent. connect and disconnect read its URL, host and port from this field
     * rather than from a parameter, so the public send methods assign it before any transfer
     * method runs.
     */
    protected HttpFormRequest request;
    /**
     * Socket and streams are only meaningful between connect and disconnect; being transient, they
     * are null after deserialization until the next connect.
     */
    protected transient Socket socket;
    protected transient InputStream inputStream;
    protected transient OutputStream outputStream;
    protected boolean debug;
    /**
     * Destination for log output; transient, so readObject resets it to System.out.
     */
    private transient PrintStream debugStream = System.out;
    /**
     * Chunk size for writing the request body in transferForm, and the size of the file read
     * buffer in transferFile.
     */
    private int bufferSize = 1024;
    /**
     * Buffer size for every read of the response stream.
     */
    private int readBufferSize = 1024;
    /**
     * Passed to SocketConnector as is; connect applies it as the socket read timeout only when it
     * is positive.
     */
    protected int timeout;
    /**
     * Proxy port used at construction and restored by reset.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_DOMAIN = decode("");
    /**
     * A null proxy host makes connect open a direct socket, so proxyPort, credentials and domain
     * are then unused.
     */
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyDomain = DEFAULT_PROXY_DOMAIN;
    /**
     * Constant strings shared by the transfer methods: index 0 follows the request headers, 7
     * marks where file bytes go in the serialized body, 8 to 10 are compared with the request
     * method, and the others are written to the debug log.
     */
    private static final String [] strings = new String [11];

    static {
        // Filled once when the class loads, so every instance shares the same decoded values.
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
    }

    /**
     * Every construction requires LicenseChecker.isValid() to return true; otherwise a
     * RuntimeException carrying the checker's log is thrown and no instance is produced.
     */
    public TransferClient() {
        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.isValid()) {
            throw new RuntimeException(licenseChecker.getLog());
        }
    }

    /**
     * Establish connection to server.  Will use proxy
     * connect if the proxy server is set
     *
     * @throws IOException if the connection cannot be established
     * @see <code>setProxy</code>
     */

    protected void connect() throws IOException {
        // Same monitor as the send methods and the listener methods, so the socket and streams are
        // not replaced while another thread holds the lock.
        synchronized (this) {
            ParsedUrl parsed = new ParsedUrl(request.getUrl());
            String host = parsed.getHost();
            int port = parsed.getPort();
            // A parsed port of -1 is replaced with 80, so a URL parsed with port -1 connects to
            // port 80.
            if (port == -1) {
                port = 80;
            }
            // When the request names its own host, that host and request.getPort() become the
            // target instead of the URL's host and port, and the default of 80 is not applied in
            // that branch.
            String requestHost = request.getHost();
            if (requestHost == null) {
                if (proxyHost == null) {
                    socket = SocketConnector.createSocket(host, port, timeout);
                } else {
                    socket = SocketConnector.createProxySocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyDomain);
                }
            } else if (proxyHost == null) {
                socket = SocketConnector.createSocket(request.getHost(), request.getPort(), timeout);
            } else {
                socket = SocketConnector.createProxySocket(request.getHost(), request.getPort(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyDomain);
            }
            // Zero or negative timeouts leave the socket's default read timeout in place.
            if (timeout > 0) {
                socket.setSoTimeout(timeout);
            }

            //set connection streams
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            // Fired only after both streams are obtained, so listeners are told of a connection
            // that is ready for writing.
            fireStatus(request.getUrl());
        }
    }

    /**
     * Disconnect from the server
     */
    protected void disconnect() {
        synchronized (this) {
            try {
                // Any exception from close is caught here, including a NullPointerException when
                // no socket was ever assigned, and the field is then cleared.
                socket.close();
            } catch (Exception e) {
                socket = null;
            } finally {
                // Runs whether or not close succeeded, so each disconnect produces one message
                // event.
                fireMessage(request.getUrl());
            }
        }
    }

    /**
     * Add a new listener to an existing list of listeners.
     *
     * @param l The <code>TransferListener</code> to be registered.
     */

    public synchronized void addListener(TransferListener l) {
        // Vector allows the same listener twice, in which case it receives every event twice;
        // removeElement removes only the first occurrence.
        listeners.addElement(l);
    }

    /**
     * Remove an existing listener.
     *
     * @param l The <code>TransferListener</code> to be removed.
     */
    public synchronized void removeListener(TransferListener l) {
        listeners.removeElement(l);
    }

    /**
     * Fire a StatusEvent to each registered <code>TransferListener</code>.
     */

    protected void fireStatus(String url) {
        Vector clients;
        // One event object is shared by all listeners in this dispatch.
        StatusEvent beginEvent = new StatusEvent(this, url);
        synchronized (this) {
            // The copy is taken under the lock so that a listener may add or remove listeners
            // during its callback without changing the list being looped over.
            clients = (Vector) listeners.clone();
        }

        for (int i = 0; i < clients.size(); i++) {
            ((TransferListener) clients.elementAt(i)).onStatus(beginEvent);
        }
    }


    /**
     * Fire a ProgressEvent to each registered <code>TransferListener</code>.
     */
    protected void fireProgress(String url, long bytes, int direction) {
        Vector clients;
        // bytes is a running total, not an increment; direction 1 is used for bytes written and 0
        // for bytes read.
        ProgressEvent progressEvent = new ProgressEvent(this, url, bytes, direction);
        synchronized (this) {
            clients = (Vector) listeners.clone();
        }

        for (int i = 0; i < clients.size(); i++) {
            ((TransferListener) clients.elementAt(i)).onProgress(progressEvent);
        }
    }


    /**
     * Fire a MessageEvent to each registered <code>TransferListener</code>.
     */
    protected void fireMessage(String url) {
        Vector clients;
        MessageEvent messageEvent = new MessageEvent(this, url);
        synchronized (this) {
            clients = (Vector) listeners.clone();
        }

        for (int i = 0; i < clients.size(); i++) {
            ((TransferListener) clients.elementAt(i)).onMessage(messageEvent);
        }
    }

    /*this method should be called when 'request' parameter contains FileRequest instance
     with not empty content list*/

    protected Response transferFile(FileRequest request) throws HttpRequestException {
        // Without contents there is no file to stream, so the whole request goes through the
        // chunked form path instead.
        if (!request.hasContents()) {
            return transferForm(request);
        }
        File file = null;
        byte[] bytes;
        int total = 0;

        Response response = null;
        try {
            // connect to server
            connect();

            //write data to server
            String headers = request.buildQueryString() + strings[0];
            outputStream.write(headers.getBytes());
            //get file
            MimeMessage part;
            MimeMessage filePart = null;

            // iterate through attachmements
            for (Enumeration e = request.getContents(); e.hasMoreElements(); ) {
                part = (MimeMessage) e.nextElement();
                if (part.getFile() != null) {
                    filePart = part;
                    break;
                }
            }
            // ensure file was found
            if (filePart != null) {
                file = filePart.getFile();
            }

            // Also reached when no part has a file, because filePart then stays null.
            if (file == null) {
                throw new HttpRequestException(strings[6]);
            }
            //sending data
            bytes = request.serialize();
            // The serialized body is split around the strings[7] marker, and the file's bytes are
            // sent in its place; e.g. a marker at index 10 with length 4 sends chars 0 to 9, then
            // the file, then chars from 14 on. A missing marker makes indexOf return -1 and
            // substring throw, which the catch below wraps. Both conversions use the platform
            // default charset.
            String contentHeader = new String(bytes);
            String partHeader = contentHeader.substring(0, contentHeader.indexOf(strings[7]));
            String partFooter = contentHeader.substring(partHeader.length() + strings[7].length());

            bytes = partHeader.getBytes();
            outputStream.write(bytes, 0, bytes.length);
            total += bytes.length;
            // The total counts body bytes only; the header bytes written above are not included.
            fireProgress(request.getUrl(), total, 1);

            //read the file now
            FileInputStream fileIn = new FileInputStream(file);
            bytes = new byte[this.bufferSize];
            int count = -1;
            // read may return fewer bytes than the buffer holds, so only count bytes are written
            // and added to the total.
            while ((count = fileIn.read(bytes, 0, bytes.length)) != -1) {
                outputStream.write(bytes, 0, count);
                total += count;
                fireProgress(request.getUrl(), total, 1);
            }

            fileIn.close();
            // Flushes the file bytes before the footer is written.
            outputStream.flush();
            bytes = partFooter.getBytes();
            outputStream.write(bytes, 0, bytes.length);
            total += bytes.length;
            fireProgress(request.getUrl(), total, 1);

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(this.inputStream);
            // read the status line
            String firstLine = lineReader.readLine();
            log(strings[5]);
            log(firstLine);

            byte[] buffer = new byte[this.readBufferSize];
            long responseSize = 0;

            // read the response body from the stream
            int countedBytes = 0;
            while ((countedBytes = this.inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, countedBytes);
                responseSize += countedBytes;
                fireProgress(request.getUrl(), responseSize, 0);
            }

            bytes = result.toByteArray();
            log(strings[2]);
            log(new String(bytes));

            //construction response
            response = new Response(bytes);
            response.setCode(parseCode(firstLine));
            response.setMessage(parseMessage(firstLine));
            log(strings[1]);
        } catch (Exception e) {
            // Unlike the other transfer methods, this one prints the stack trace before wrapping
            // the failure.
            e.printStackTrace();
            throw new HttpRequestException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so the socket is closed and the message event fires
            // in both cases.
            disconnect();
        }
        return response;
    }

    /*sends the serialized request in chunks of bufferSize and reads the response*/

    protected Response transferForm(HttpFormRequest request) throws HttpRequestException {
        Response response = null;
        // connect to server
        try {
            connect();

            //writing data to server
            String headers = request.buildQueryString() + strings[0];
            outputStream.write(headers.getBytes());

            byte[] contentBytes = request.serialize();
            int length = contentBytes.length;
            // Writes at most bufferSize bytes per step; e.g. 2500 bytes with bufferSize 1024
            // writes 1024, 1024 and 452, reporting totals 1024, 2048 and 2500. An empty body
            // writes nothing and fires no progress.
            for (int i = 0; i < length; ) {
                if (length - i >= bufferSize) {
                    outputStream.write(contentBytes, i, bufferSize);
                    i += bufferSize;
                } else {
                    outputStream.write(contentBytes, i, length - i);
                    i += length - i;
                }
                fireProgress(request.getUrl(), i, 1);
            }
            outputStream.flush();

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);
            // read the status line
            String firstLine = lineReader.readLine();
            log(strings[5]);
            log(firstLine);

            byte[] buffer = new byte[readBufferSize];
            long responseSize = 0;

            // read the response body from the stream
            int countedBytes = 0;
            while ((countedBytes = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, countedBytes);
                responseSize += countedBytes;
                fireProgress(request.getUrl(), responseSize, 0);
            }
            byte[] bytes = result.toByteArray();
            log(strings[2]);
            log(new String(bytes));

            //construction response
            response = new Response(bytes);
            // These log lines bracket the parsing steps, so debug output shows how far parsing got
            // before a failure.
            log(strings[4]);
            response.setCode(parseCode(firstLine));
            log(strings[3]);
            response.setMessage(parseMessage(firstLine));
            log(strings[1]);
        } catch (Exception e) {
            throw new HttpRequestException(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return response;
    }

    /*sends the headers and the whole serialized body at once, then reads the response*/

    protected Response transferRaw(HttpFormRequest request) throws HttpRequestException {
        Response response = null;

        // connect to server
        try {
            // Headers, strings[0] and the full body go out in three writes with no upload progress
            // events, and only the headers are logged.
            connect();

            //writing data to server
            String headers = request.buildQueryString();
            log(headers);
            outputStream.write(headers.getBytes());
            outputStream.write(strings[0].getBytes());
            outputStream.write(request.serialize());
            outputStream.flush();

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);

            // read the status line
            String firstLine = lineReader.readLine();

            byte[] buffer = new byte[readBufferSize];
            long responseSize = 0;

            // read the response body from the stream
            int countedBytes = 0;
            while ((countedBytes = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, countedBytes);
                responseSize += countedBytes;
                fireProgress(request.getUrl(), responseSize, 0);
            }

            byte[] bytes = result.toByteArray();
            //construction response
            response = new Response(bytes);
            response.setCode(parseCode(firstLine));
            response.setMessage(parseMessage(firstLine));
        } catch (Exception e) {
            throw new HttpRequestException(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return response;
    }

    /**
     * Follows the same steps as transferRaw: headers, strings[0] and the full body in one go, then
     * the status line and the rest of the stream.
     */
    protected Response transferCounted(HttpFormRequest request) throws HttpRequestException {
        Response response = null;

        // connect to server
        try {
            connect();

            //writing data to server
            String headers = request.buildQueryString();
            log(headers);
            outputStream.write(headers.getBytes());
            outputStream.write(strings[0].getBytes());
            outputStream.write(request.serialize());
            outputStream.flush();

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            LineReader lineReader = new LineReader(inputStream);
            // read the status line
            String firstLine = lineReader.readLine();

            byte[] buffer = new byte[readBufferSize];
            long responseSize = 0;

            // read the response body from the stream
            int countedBytes = 0;
            while ((countedBytes = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, countedBytes);
                responseSize += countedBytes;
                fireProgress(request.getUrl(), responseSize, 0);
            }

            byte[] bytes = result.toByteArray();

            //construction response
            response = new Response(bytes);
            response.setCode(parseCode(firstLine));
            response.setMessage(parseMessage(firstLine));
        } catch (Exception e) {
            throw new HttpRequestException(e.getMessage(), e);
        } finally {
            disconnect();
        }

        return response;
    }

    /**
     * parsing response status code
     *
     * @param text the first line of server response
     * @return response status code (e.g. 301, 200, 401 and other)
     */
    private static int parseCode(String text) {
        // Returns -1 only for a null line; e.g. "HTTP/1.1 200 OK" splits on spaces and the second
        // token gives 200.
        int code = -1;
        if (text != null) {
            StringTokenizer tk = new StringTokenizer(text, " ");
            // A line with fewer than two tokens throws NoSuchElementException, and a non-numeric
            // code throws NumberFormatException; both reach the transfer method's catch and are
            // wrapped.
            tk.nextToken();
            code = Integer.parseInt(tk.nextToken());
        }
        return code;
    }

    /**
     * parsing response status message
     *
     * @param text the first line of server response
     * @return response status message, or null when none is found
     */
    private static String parseMessage(String text) {
        String message = null;
        try {
            if (text != null) {
                // Takes the text after the first space; with no space, indexOf gives -1, so the
                // whole line is kept.
                message = text.substring(text.indexOf(' ') + 1);
                StringTokenizer tokens = new StringTokenizer(message, "");
                tokens.nextToken();
                message = tokens.nextToken();
            }
        } catch (Exception e) {
        }
        return message;
    }

    /*sends a file upload request*/

    public Response sendFile(FileRequest request) throws HttpRequestException {
        // Stores the request before transferring because connect and disconnect read the field,
        // not the parameter.
        Response response;
        synchronized (this) {
            this.request = request;
            response = transferFile(request);
        }
        return response;
    }

    /**
     * Send the request to the server.
     *
     * @param request the view of HTTP request
     * @return Web server response
     * @throws HttpRequestException if the transfering to server error occurs
     */
    public Response send(HttpFormRequest request) throws HttpRequestException {
        synchronized (this) {
            this.request = request;
            // The method name picks the transfer path; a method matching none of the three
            // compared strings falls through to transferCounted.
            if (request.getMethod().equals(strings[9])) {
                return transferCounted(request);
            }
            if (request.getMethod().equals(strings[10])) {
                return transferForm(request);
            }
            if (request.getMethod().equals(strings[8])) {
                return transferRaw(request);
            } else
                return transferCounted(request);
        }
    }

    /*this method sends the request to server and writes the response body into 'file'*/

    public Response sendToFile(HttpFormRequest request, File file) throws HttpRequestException {
        Response response = null;
        synchronized (this) {
            byte[] bytes;

            try {
                // send takes the same lock again, which Java monitors allow for the thread already
                // holding it.
                response = this.send(request);
                // FileOutputStream creates the file or truncates an existing one before the body
                // is written.
                FileOutputStream fileOut = new FileOutputStream(file);
                bytes = response.getBody();
                fileOut.write(bytes);
                fileOut.close();
            } catch (Exception e) {
                throw new HttpRequestException(e.getMessage(), e);
            }
        }
        return response;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Rebuilds the transient fields: an empty listener list and System.out as the debug
        // stream; the socket and streams stay null until connect.
        in.defaultReadObject();
        listeners = new Vector();
        debugStream = System.out;
    }

    private void log(String s) {
        // Output appears only while debug is true.
        if (debug) {
            debugStream.println(s);
        }
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void setDebug(boolean debugEnabled) {
        debug = debugEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Read by connect, so a change takes effect on the next request.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Also sets the file read buffer size in transferFile, not just the chunk size in
     * transferForm.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    /**
     * Set the user name and password for the proxy.
     *
     * @param user     The user name.
     * @param password The user password.
     */

    public void setProxyCredentials(String user, String password) {
        // Used only when a proxy host is set, since connect passes them to createProxySocket
        // alone.
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyDomain(String domain) {
        this.proxyDomain = domain;
    }

    /**
     * Restores only the proxy settings; debug, timeout, buffer sizes and listeners keep their
     * values.
     */
    public void reset() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyDomain(DEFAULT_PROXY_DOMAIN);
    }

    /**
     * XORs each character with one of five fixed key values chosen by its index mod 5, e.g. index
     * 7 uses the third; the result is interned, so equal results share one String instance.
     */
    private static String decode(String encrypted) {
        String s = "";
        char[] chars = encrypted.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int c = chars[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'P';
                    break;
                }
                case 1: {
                    c ^= '6';
                    break;
                }
                case 2: {
                    c ^= 'f';
                    break;
                }
                case 3: {
                    c ^= 'T';
                    break;
                }
                default: {
                    c ^= 0x18;
                }
            }
            chars[i] = (char) c;
        }
        s = new String(chars).intern();
        return s;
    }
}
