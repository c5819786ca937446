/*
 * Runs a file transfer session over an FtpClient. The session's settings are copied onto the
 * client just before it connects, and each session operation is one or two client calls. Any
 * ClientException a call throws is rethrown as a FileTransferException. The transfer mode is sent
 * to the server by applyMode right after connecting and again after abort, setDebug and refresh;
 * applyMode does nothing while disconnected. A download hands back the data stream, which
 * completes the transfer when it is closed, while an upload completes the transfer itself.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.FtpClient;
import com.elrorio.inet.sync.RemoteFolder;
import com.elrorio.util.Flags;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A session over {@link FtpClient}, on the FTP engine {@link RemoteFolder}; the plain and the TLS
 * sessions differ in how the engine connects.
 */
public abstract class AbstractFtpTransfer extends AbstractFileTransfer {

    /**
     * Shared with the client built in the constructor, so settings a subclass later makes on it
     * apply to this client's engine.
     */
    protected final RemoteFolder engine;
    protected final FtpClient client;

    protected AbstractFtpTransfer(String host, String user, String password, int port, RemoteFolder engine) {
        super(host, user, password, port);
        this.engine = engine;
        client = new FtpClient(host, user, password, port, engine);
    }

    /** Protects the data connections (PROT P), or leaves them clear (PROT C). */
    public void setSecureData(boolean secure) {
        client.setSecureData(secure);
    }

    /** Asks the server for UTF-8 names (OPTS UTF8 ON). */
    public void setUtf8Enabled(boolean enabled) {
        client.setUtf8Enabled(enabled);
    }

    public void setKeepAlive(boolean enabled) {
        client.setKeepAlive(enabled);
    }

    /** Makes each missing folder of a remote path. */
    public void changeToPath(String path) throws FileTransferException {
        try {
            client.changeToPath(path);
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Every setting is copied on each connect, so changes made between sessions take effect at the
     * next connect. A timeout of zero or less leaves the client's own timeout. resetProxy runs
     * first so that a session without proxyHost drops a proxy set by an earlier connect. applyMode
     * has to follow connect, since it returns at once while the client is not connected.
     */
    protected void connectSession() throws Exception {
        client.setHost(host);
        client.setUser(user);
        client.setPassword(password);
        client.setPort(port);
        if (timeout > 0) {
            client.setTimeout((int) timeout);
        }
        client.setBufferSize(bufferSize);
        client.setPassiveMode(passiveMode);
        client.setTimeZone(timeZone);
        client.setVerbose(verbose);
        client.setLogging(debug);
        client.setLogStream(logStream);
        client.setLocalDir(localDirectory);
        client.resetProxy();
        if (proxyHost != null) {
            client.setProxy(proxyHost, proxyPort);
            client.setProxyCredentials(proxyUser, proxyPassword);
            client.setProxyType(proxyType);
        }
        client.connect();
        applyMode();
    }

    protected void disconnectSession() throws ClientException {
        client.disconnect();
    }

    public boolean isAborted() {
        return client.isConnected();
    }

    public Object getContext() {
        return client;
    }

    public void abort() throws FileTransferException {
        super.abort();
        applyMode();
    }

    public void setDebug(boolean auto) throws FileTransferException {
        super.setDebug(auto);
        applyMode();
    }

    public void refresh() throws FileTransferException {
        super.refresh();
        applyMode();
    }

    public void flushBuffers() {
        super.flushBuffers();
        // client.abort stops the transfer in progress; DirectoryDownloader and DirectoryUploader
        // call flushBuffers to skip one file or cancel a whole folder.
        client.abort();
    }

    public String getCurrentDirectory() throws FileTransferException {
        try {
            return client.getPwd();
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void changeDirectory(String dir) throws FileTransferException {
        try {
            client.changeDirectory(dir);
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
        // The event carries the directory read back from the client, not the argument, so a
        // relative or '..' argument is reported as the path it resolved to.
        fire(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
    }

    public void goUp() throws FileTransferException {
        try {
            client.changeToParent();
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
        fire(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
    }

    protected Vector list(String dir) throws ClientException {
        Vector entries = new Vector();
        // A null dir lists the current directory.
        for (Enumeration e = dir == null ? client.listCurrentFiles() : client.listFiles(dir); e.hasMoreElements(); ) {
            DirectoryEntry entry = (DirectoryEntry) e.nextElement();
            long size;
            Date date;
            // A size that is not a number counts as 0, and a date that fails counts as null, so
            // one odd listing line does not fail the whole listing.
            try {
                size = Long.parseLong(entry.getSize());
            } catch (RuntimeException ex) {
                size = 0;
            }
            try {
                date = entry.getModified();
            } catch (Exception ex) {
                date = null;
            }
            entries.addElement(new FileTransferEntry(entry.getFilename(), child(dir, entry.getFilename()),
                    entry.isDirectory(), entry.isLink(), size, date, true, true));
        }
        return entries;
    }

    protected void mkdir(String dir) throws ClientException {
        client.makeDirectory(dir);
    }

    protected void rmdir(String dir) throws ClientException {
        client.deleteDirectory(dir);
    }

    protected void rm(String name) throws ClientException {
        client.deleteFile(name);
    }

    protected void mv(String from, String to) throws ClientException {
        client.renameFile(from, to);
    }

    protected void touch(String name, Date date) throws ClientException {
        client.setFileModified(name, date);
    }

    public long getCreationTime(String name) throws FileTransferException {
        try {
            return client.getFileSize(name);
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Date getLastModified(String name) throws FileTransferException {
        try {
            return client.getFileDate(name);
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The data connection's stream; closing it reads the server's reply on the transfer. */
    protected InputStream retrieve(String name, long offset) throws ClientException {
        // The transfer is completed on the client only when the caller closes this stream, after
        // the data connection itself has closed.
        return new FilterInputStream(client.openRetrieveStream(name, offset)) {
            public void close() throws IOException {
                super.close();
                client.completeTransfer();
            }
        };
    }

    protected void store(InputStream in, long length, String name, long offset) throws Exception {
        OutputStream out = client.openStoreStream(name, offset, false);
        try {
            // A bufferSize of zero or less falls back to 32768 bytes. The loop ends when read
            // returns 0 or -1.
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 32768];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Closed inside the try so that a failing close throws. The quiet close in finally
            // covers the error path, and completeTransfer runs on both paths to end the transfer
            // on the client.
            out.close();
        } finally {
            Flags.closeQuietly(out);
            client.completeTransfer();
        }
    }

    public OutputStream openOutputStream(String name, long offset, boolean append) throws FileTransferException {
        try {
            return client.openStoreStream(name, offset, append);
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Example: MODE_AUTO turns auto mode on and, not being MODE_ASCII, also sets image mode.
     * MODE_ASCII turns auto mode off and sets ASCII. Any other mode turns auto mode off and sets
     * image mode.
     */
    private void applyMode() throws FileTransferException {
        if (!client.isConnected()) {
            return;
        }
        try {
            client.setAutoTransferMode(transferMode == MODE_AUTO);
            if (transferMode == MODE_ASCII) {
                client.setAsciiMode();
            } else {
                client.setImageMode();
            }
        } catch (ClientException e) {
            throw FileTransferException.wrap(e);
        }
    }
}
