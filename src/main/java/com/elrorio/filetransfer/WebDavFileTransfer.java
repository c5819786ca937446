/*
 * Carries out the file operations of the base class as WebDAV requests. Every name goes through
 * path(), which joins it to the current folder, resolves "." and "..", and hands back a decoded
 * absolute path; url() encodes it again when a request is built. Each request carries the user and
 * password, and any reply outside 2xx throws, except for PROPFIND's 404, which properties() takes
 * as "not there". Folder uploads run on an UploadThread with a second session made by newInstance,
 * and the static helpers let that thread reach this object's SSL context, base folder and folder
 * checks.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.http.HttpFormRequest;
import com.elrorio.inet.http.HttpRequestException;
import com.elrorio.inet.http.Response;
import com.elrorio.inet.http.TransferClient;
import com.elrorio.inet.secure.SecureTransferClient;
import com.elrorio.util.FileUtils;
import com.elrorio.util.Flags;
import com.elrorio.util.net.ssl.SslContextFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A session with a WebDAV server (RFC 4918) over the HTTP client of inet.http: PROPFIND lists,
 * MKCOL makes folders, GET and PUT move files, DELETE and MOVE delete and rename. The host is the
 * address of the server, with its scheme (https for TLS) and port when they are not the defaults.
 */
public class WebDavFileTransfer extends AbstractFileTransfer {

    private static final String DAV = "DAV:";
    /**
     * A PROPFIND body that asks for all properties; it is used for listing, for checking that a
     * path exists and for the check made on connect.
     */
    private static final byte[] ALL_PROPERTIES = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<propfind xmlns=\"DAV:\"><allprop/></propfind>").getBytes();

    private final TransferClient client;
    private SSLContext sslContext;
    /**
     * Always absolute; changeDirectory keeps a trailing slash on it.
     */
    private String currentDirectory = SLASH;
    private boolean connected;
    private File baseDirectory;
    /**
     * The folder upload that runs, if any, so pause and flushBuffers can stop it.
     */
    private UploadThread upload;

    public WebDavFileTransfer(String host, String user, String password) {
        super(host, user, password, 0);
        // Both the https check and the URLs use server(), so a host with no scheme gets a plain
        // TransferClient.
        client = server().startsWith("https:") ? new SecureTransferClient() : new TransferClient();
    }

    /**
     * Shows the client certificate of a key store to the server; the server's certificate is not
     * checked here.
     *
     * @param password the password of the key store and its key
     */
    public void setClientCertificate(KeyStore keyStore, String password) throws FileTransferException {
        try {
            setSslContext(this, SslContextFactory.createSslContext("TLS", keyStore, password,
                    SslContextFactory.settings, true));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    // For the upload threads

    static SSLContext getSslContext(WebDavFileTransfer transfer) {
        return transfer.sslContext;
    }

    static void setSslContext(WebDavFileTransfer transfer, SSLContext context) {
        transfer.sslContext = context;
        // A null context, or a client without TLS, leaves the socket factory as it was.
        if (context != null && transfer.client instanceof SecureTransferClient) {
            ((SecureTransferClient) transfer.client).setSocketFactory(context.getSocketFactory());
        }
    }

    /** The local folder whose tree the folder upload that runs makes again on the server. */
    static File getBaseDirectory(WebDavFileTransfer transfer) {
        return transfer.baseDirectory;
    }

    /**
     * @param made the folders known to be there
     * @param dir  a folder below the current one, by its local relative path
     */
    static boolean isMissing(WebDavFileTransfer transfer, Vector made, String dir) throws FileTransferException {
        // The cache of made folders is checked first, so a PROPFIND goes out only for folders not
        // in it; the local separator is turned into '/' before the path is built.
        return !made.contains(dir) && transfer.properties(transfer.path(dir.replace(File.separatorChar, '/')), "0")
                .isEmpty();
    }

    /** Makes the folders of a local relative path below the current one and goes into the last. */
    static void makeDirectories(WebDavFileTransfer transfer, String dir) throws FileTransferException {
        // Each step goes into the folder it has just checked or made, so the next name is looked
        // up one level down and the session ends in the deepest folder. An empty path does
        // nothing.
        for (StringTokenizer names = new StringTokenizer(dir, File.separator); names.hasMoreTokens(); ) {
            String name = names.nextToken();
            if (transfer.properties(transfer.path(name), "0").isEmpty()) {
                transfer.makeDirectory(name);
            }
            transfer.changeDirectory(name);
        }
    }

    // The session

    protected void connectSession() throws Exception {
        // The client is set up again on each connect from the base class's fields.
        client.setTimeout((int) timeout);
        client.setBufferSize(bufferSize);
        client.setDebug(debug);
        client.setDebugStream(logStream);
        client.setProxy(proxyHost, proxyPort);
        client.setProxyCredentials(proxyUser, proxyPassword);
        // A PROPFIND of depth 0 on the root checks the server and the credentials; it throws on a
        // reply outside 2xx, so connected stays false on failure.
        request("PROPFIND", SLASH, ALL_PROPERTIES, "0");
        currentDirectory = SLASH;
        connected = true;
    }

    protected void disconnectSession() {
        connected = false;
    }

    public boolean isAborted() {
        return connected;
    }

    public Object getContext() {
        return client;
    }

    protected AbstractFileTransfer newInstance() {
        WebDavFileTransfer copy = new WebDavFileTransfer(host, user, password);
        // The copy takes the same SSL context, so the second session shows the same client
        // certificate.
        setSslContext(copy, sslContext);
        return copy;
    }

    /**
     * Uploads a local folder with what it holds on a second session, which makes each folder on
     * the way, while this one waits; {@link #pause()} stops it.
     */
    public void uploadWithModeAndSize(File dir, int level, boolean recursive, String remoteDir, int resume)
            throws FileTransferException {
        // The base is the parent of the folder, so relative paths keep that folder's name:
        // uploading /home/u/photos gives paths such as photos/a.jpg.
        baseDirectory = dir.getAbsoluteFile().getParentFile();
        upload = new UploadThread(this, this, null, FileUtils.listTree(dir),
                remoteDir == null ? currentDirectory : path(remoteDir), baseDirectory);
        upload.start();
        try {
            // This thread blocks until the upload ends; an interrupt cancels the upload and is
            // thrown as a FileTransferException.
            upload.join();
        } catch (InterruptedException e) {
            upload.cancel();
            throw FileTransferException.wrap(e);
        }
        // An error on the upload thread is thrown here, on the caller's thread.
        if (upload.error != null) {
            throw FileTransferException.wrap(upload.error);
        }
    }

    public void pause() {
        super.pause();
        if (upload != null) {
            upload.cancel();
        }
    }

    public void flushBuffers() {
        super.flushBuffers();
        if (upload != null) {
            upload.disconnect();
        }
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public void changeDirectory(String dir) throws FileTransferException {
        String path = path(dir);
        Vector entries = properties(path, "0");
        // A path that is missing, or that is not a collection, leaves the current folder as it
        // was.
        if (entries.isEmpty() || !((FileTransferEntry) entries.firstElement()).isDirectory()) {
            throw new FileTransferException(new IOException(dir));
        }
        // The trailing slash marks the path as a folder.
        currentDirectory = path.endsWith(SLASH) ? path : path + SLASH;
        fire(new FileTransferChangeDirEvent(this, currentDirectory));
    }

    public void goUp() throws FileTransferException {
        changeDirectory("..");
    }

    protected Vector list(String dir) throws FileTransferException {
        String path = dir == null ? currentDirectory : path(dir);
        // Depth 1 gives the folder itself as well as its children.
        Vector entries = properties(path, "1");
        for (int i = entries.size() - 1; i >= 0; i--) {
            String entry = ((FileTransferEntry) entries.elementAt(i)).getPath();
            // The folder's own entry is dropped; both sides lose a trailing slash first, so
            // "/docs/" matches an href of "/docs".
            if (trim(entry).equals(trim(path))) {
                entries.removeElementAt(i);
            }
        }
        return entries;
    }

    protected void mkdir(String dir) throws Exception {
        request("MKCOL", path(dir), null, null);
    }

    protected void rmdir(String dir) throws Exception {
        request("DELETE", path(dir), null, null);
    }

    protected void rm(String name) throws Exception {
        request("DELETE", path(name), null, null);
    }

    protected void mv(String from, String to) throws Exception {
        HttpFormRequest request = newRequest("MOVE", path(from));
        // The Destination header takes a full URL, not just a path.
        request.setHeader("Destination", url(path(to)));
        send(request);
    }

    public long getCreationTime(String name) throws FileTransferException {
        return entry(name).getSize();
    }

    public Date getLastModified(String name) throws FileTransferException {
        return entry(name).getLastModified();
    }

    protected InputStream retrieve(String name, long offset) throws Exception {
        HttpFormRequest request = newRequest("GET", path(name));
        if (offset > 0) {
            // An open range such as "bytes=100-" asks for everything from byte 100 to the end.
            request.setHeader("Range", "bytes=" + offset + "-");
        }
        // The whole body is held in memory before it is handed back as a stream.
        return new ByteArrayInputStream(send(request).getBody());
    }

    /** Puts a file; a file cannot be written from an offset on. */
    protected void store(InputStream in, long length, String name, long offset) throws Exception {
        if (offset > 0) {
            throw new IOException(name);
        }
        request("PUT", path(name), Flags.readAll(in), null);
    }

    /** A stream whose bytes are put as the file when it is closed. */
    public OutputStream openOutputStream(final String name, long offset, boolean append)
            throws FileTransferException {
        if (offset > 0 || append) {
            throw new FileTransferException(new IOException(name));
        }
        // The bytes are held in memory; nothing is sent until close.
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                try {
                    store(new ByteArrayInputStream(toByteArray()), size(), name, 0);
                } catch (Exception e) {
                    // close may throw only IOException, so a failure of store goes out through
                    // Flags.toIOException.
                    throw Flags.toIOException(e);
                }
            }
        };
    }

    private FileTransferEntry entry(String name) throws FileTransferException {
        Vector entries = properties(path(name), "0");
        if (entries.isEmpty()) {
            throw new FileTransferException(new IOException(name));
        }
        return (FileTransferEntry) entries.firstElement();
    }

    /**
     * The entries a PROPFIND of the given depth answers for a path; none when the path is not
     * there.
     */
    private Vector properties(String path, String depth) throws FileTransferException {
        Vector entries = new Vector();
        try {
            HttpFormRequest request = newRequest("PROPFIND", path);
            request.setHeader("Depth", depth);
            request.setBody(ALL_PROPERTIES);
            Response response = client.send(request);
            // 404 is checked before check(), so a missing path gives an empty result instead of an
            // exception.
            if (response.getCode() == 404) {
                return entries;
            }
            check(response);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Namespace-aware parsing lets each lookup match elements in the DAV: namespace,
            // whatever prefix the server uses.
            NodeList responses = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBody()))
                    .getElementsByTagNameNS(DAV, "response");
            // The format of HTTP dates, as in "Tue, 15 Nov 1994 08:12:31 GMT"; Locale.US is needed
            // for the English day and month names.
            SimpleDateFormat dates = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            for (int i = 0; i < responses.getLength(); i++) {
                Element item = (Element) responses.item(i);
                // getPath takes the path part of an href, whether the server sends a full URL or
                // only a path, and decodes it.
                String href = URI.create(text(item, "href")).getPath();
                String length = text(item, "getcontentlength");
                String modified = text(item, "getlastmodified");
                // An entry is a folder when a collection element appears anywhere in its response;
                // a missing length counts as 0 and a missing date as null.
                entries.addElement(new FileTransferEntry(lastSegment(href), href,
                        item.getElementsByTagNameNS(DAV, "collection").getLength() > 0, false,
                        length.length() == 0 ? 0 : Long.parseLong(length),
                        modified.length() == 0 ? null : dates.parse(modified), true, true));
            }
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        return entries;
    }

    private static String text(Element element, String name) {
        NodeList nodes = element.getElementsByTagNameNS(DAV, name);
        // Only the first match counts; with no match the result is "", which the callers treat as
        // a missing value.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private Response request(String method, String path, byte[] body, String depth) throws Exception {
        HttpFormRequest request = newRequest(method, path);
        if (depth != null) {
            request.setHeader("Depth", depth);
        }
        if (body != null) {
            request.setBody(body);
        }
        return send(request);
    }

    private HttpFormRequest newRequest(String method, String path) throws Exception {
        HttpFormRequest request = new HttpFormRequest(url(path), method);
        request.setBasicAuthorization(user, password);
        return request;
    }

    private Response send(HttpFormRequest request) throws Exception {
        return check(client.send(request));
    }

    private static Response check(Response response) throws HttpRequestException {
        // Any code from 200 to 299 passes; 404, 301 and the rest throw with the code and the
        // message.
        if (response.getCode() / 100 != 2) {
            throw new HttpRequestException(response.getCode() + " " + response.getMessage());
        }
        return response;
    }

    /** The absolute path of an entry on the server. */
    private String path(String name) {
        String path = name.startsWith(SLASH) ? name : child(currentDirectory, name);
        // normalize resolves "." and ".." against the full URL, so "/a/b/.." becomes "/a/";
        // getPath gives the path decoded again.
        return URI.create(server() + encode(path)).normalize().getPath();
    }

    private String url(String path) {
        return server() + encode(path);
    }

    private String server() {
        String server = host.indexOf("://") < 0 ? "http://" + host : host;
        return server.endsWith(SLASH) ? server.substring(0, server.length() - 1) : server;
    }

    private static String encode(String path) {
        try {
            // The multi-argument URI constructor quotes characters a path may not hold, so "/my
            // docs" becomes "/my%20docs"; if that fails, the path is used as it is.
            return new URI(null, null, path, null).getRawPath();
        } catch (Exception e) {
            return path;
        }
    }

    private static String trim(String path) {
        // The root "/" is kept as it is, so it never becomes empty.
        return path.endsWith(SLASH) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }
}
