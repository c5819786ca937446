/*
 * Carries out the file operations of the base class over an SFTP client. connectSession opens the
 * session and takes the server's real path of "." as the working folder, and path() turns each
 * relative name into an absolute path under that folder before a call. Uploads and downloads go
 * through SftpRandomAccessFile handles wrapped as streams, which are moved to the resume offset
 * first. In ASCII mode both directions pass through LineEndings. The client field is set on
 * connect and cleared on disconnect, so the file operations need connectSession to have run.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * A session over SFTP, on the SSH connection the parameters describe. In ASCII mode the ends of
 * the lines of an upload become the line separator of the server, and those of a download the
 * local ones.
 */
public class SftpTransfer extends AbstractFileTransfer {

    private final SshParameters parameters;
    private final SftpConfiguration configuration;
    private final Sftp sftp;
    /**
     * Set by connectSession and set back to null by disconnectSession.
     */
    private SftpClient client;
    /**
     * Always an absolute path from the server, either from realpath on connect or from
     * changeDirectory.
     */
    private String currentDirectory;
    /**
     * Used only for uploads in ASCII mode; downloads use the local line.separator property.
     */
    private String lineSeparator = "\n";
    private int uploadBlockSize = 32768;
    private int downloadBlockSize = 32768;

    public SftpTransfer(SshParameters parameters, SftpConfiguration configuration) {
        // The base class gets no user or password, only the host and port taken from the SSH
        // parameters.
        super(parameters.getHost(), null, null, parameters.getPort());
        this.parameters = parameters;
        this.configuration = configuration;
        sftp = new Sftp(parameters, configuration);
    }

    /** Sets the line separator of the server, for transfers in ASCII mode. */
    public void setLineSeparator(String separator) {
        lineSeparator = separator;
    }

    /** Sets the size of the blocks an upload writes; 0 or less keeps the one it has. */
    public void setUploadBlockSize(int size) {
        if (size > 0) {
            uploadBlockSize = size;
        }
    }

    /** Sets the size of the blocks a download reads; 0 or less keeps the one it has. */
    public void setDownloadBlockSize(int size) {
        if (size > 0) {
            downloadBlockSize = size;
        }
    }

    protected void connectSession() throws IOException {
        // The logger stream is set before connect, so the session's own setup can be logged as
        // well.
        if (debug) {
            configuration.getSshConfiguration().getTransportConfiguration().setLoggerStream(logStream);
        }
        sftp.connect();
        client = sftp.getClient();
        // realpath(".") gives the absolute path of the folder the server starts the session in.
        currentDirectory = client.realpath(".");
    }

    protected void disconnectSession() throws IOException {
        try {
            sftp.disconnect();
        } finally {
            // Cleared in finally, so the client is dropped even when disconnecting throws.
            client = null;
        }
    }

    public boolean isAborted() {
        return client != null;
    }

    /** The SFTP session, {@link Sftp}. */
    public Object getContext() {
        return sftp;
    }

    protected AbstractFileTransfer newInstance() {
        return new SftpTransfer(parameters, configuration);
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public void changeDirectory(String dir) throws FileTransferException {
        try {
            // realpath resolves "..", "." and relative names against the current folder, so goUp
            // needs no path handling of its own.
            String path = client.realpath(path(dir));
            if (!client.stat(path).isDirectory()) {
                // A path that exists but is not a folder fails here, and the current folder stays
                // as it was.
                throw new IOException(dir);
            }
            currentDirectory = path;
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
        // The event is fired only after currentDirectory has taken the new path.
        fire(new FileTransferChangeDirEvent(this, currentDirectory));
    }

    public void goUp() throws FileTransferException {
        changeDirectory("..");
    }

    protected Vector list(String dir) throws IOException {
        // A null folder lists the current one.
        RemoteFile[] files = client.list(dir == null ? currentDirectory : path(dir));
        Vector entries = new Vector();
        for (int i = 0; i < files.length; i++) {
            SftpFileAttributes attributes = ((SftpFile) files[i]).getAttributes();
            entries.addElement(new FileTransferEntry(files[i].getName(), files[i].getPath(), attributes.isDirectory(),
                    false, attributes.getSize(), new Date(attributes.getModifyTime() * 1000), true, true));
        }
        return entries;
    }

    protected void mkdir(String dir) throws IOException {
        file(dir).mkdir();
    }

    protected void rmdir(String dir) throws IOException {
        client.rmdir(path(dir));
    }

    protected void rm(String name) throws IOException {
        client.remove(path(name));
    }

    protected void mv(String from, String to) throws IOException {
        client.rename(path(from), path(to));
    }

    public long getCreationTime(String name) throws FileTransferException {
        try {
            return client.stat(path(name)).getSize();
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Date getLastModified(String name) throws FileTransferException {
        try {
            return new Date(client.stat(path(name)).getModifyTime() * 1000);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    protected InputStream retrieve(String name, long offset) throws IOException {
        // The file is opened only for reading and moved to the offset, so a resumed download
        // starts at that byte.
        final SftpRandomAccessFile file = file(name).open(OpenMode.OPEN, AccessMode.READ);
        file.seek(offset);
        InputStream in = new InputStream() {
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Reads through the block method and masks with 255 so the byte comes back as 0 to
                // 255, with -1 kept for the end of the stream.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 255;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // Each call asks for at most downloadBlockSize bytes: a request for 65536 with a
                // block of 32768 reads no more than 32768.
                return file.read(b, off, Math.min(len, downloadBlockSize));
            }

            public void close() throws IOException {
                file.close();
            }
        };
        // LineEndings overrides only read(), so reads of whole arrays go through InputStream's
        // default code one byte at a time.
        return transferMode == MODE_ASCII ? new LineEndings(in, System.getProperty("line.separator")) : in;
    }

    protected void store(InputStream in, long length, String name, long offset) throws IOException {
        // A resume (offset above 0) opens the existing file, so its first bytes stay in place;
        // offset 0 creates the file.
        OutputStream out = open(name, offset, offset > 0 ? OpenMode.OPEN : OpenMode.CREATE);
        try {
            InputStream source = transferMode == MODE_ASCII ? new LineEndings(in, lineSeparator) : in;
            byte[] buffer = new byte[uploadBlockSize];
            // The loop ends on the first read that returns 0 or -1.
            for (int n; (n = source.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The remote handle is closed in finally, even when a read or write fails.
            out.close();
        }
    }

    public OutputStream openOutputStream(String name, long offset, boolean append) throws FileTransferException {
        try {
            // Append takes precedence; otherwise the mode is chosen by the offset, as store does.
            return open(name, offset, append ? OpenMode.APPEND : offset > 0 ? OpenMode.OPEN : OpenMode.CREATE);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    private OutputStream open(String name, long offset, OpenMode mode) throws IOException {
        final SftpRandomAccessFile file = file(name).open(mode, AccessMode.WRITE);
        // The handle is moved to the offset in every mode, append included.
        file.seek(offset);
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                file.write(b, off, len);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }

    private SftpFile file(String name) {
        return (SftpFile) client.getFile(path(name));
    }

    private String path(String name) {
        // Names that begin with SLASH are already absolute; any other name is joined to the
        // current folder.
        return name.startsWith(SLASH) ? name : child(currentDirectory, name);
    }

    /**
     * Gives the text of a stream with each end of line (CR LF, LF or CR) as a separator.
     */
    private static class LineEndings extends InputStream {

        /**
         * The text before its line ends are rewritten.
         */
        private final InputStream in;
        /**
         * The separator as bytes in the platform's default charset, sent out one byte per call.
         */
        private final byte[] separator;
        /**
         * A byte read ahead after a CR that was not an LF, or -1 when none is waiting.
         */
        private int pending = -1;
        private int next;
        /**
         * Index of the next separator byte to send; equal to the separator's length when none is
         * left, which is why the constructor starts it there.
         */
        private int position;

        LineEndings(InputStream in, String separator) {
            this.in = in;
            this.separator = separator.getBytes();
            position = this.separator.length;
        }

        public int read() throws IOException {
            if (position < separator.length) {
                return separator[position++] & 255;
            }
            // A byte held back from the CR check is used before anything new is read.
            int c = pending >= 0 ? pending : in.read();
            pending = -1;
            if (c == '\r') {
                next = in.read();
                // CR LF counts as one line end. With "a\r\nb" the LF is dropped, so one separator
                // comes out between "a" and "b"; with "a\rb" the 'b' is held back and comes out
                // after the separator.
                pending = next == '\n' ? -1 : next;
            }
            if (c == '\r' || c == '\n') {
                // Starts the separator over, and the recursive call returns its first byte.
                position = 0;
                return read();
            }
            return c;
        }

        public void close() throws IOException {
            in.close();
        }
    }
}
