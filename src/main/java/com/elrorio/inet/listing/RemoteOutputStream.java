package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes to a remote file opened through an {@link FtpClient}.
 */
public class RemoteOutputStream extends OutputStream {

    private OutputStream delegate;
    private boolean finishOnClose;
    private FtpClient session;

    /**
     * Constructor
     *
     * @param session         FtpClient instance
     * @param prepare         whether the session is prepared before the stream is opened
     * @param finishOnClose   whether the session completes the transfer when this stream is closed
     * @param destinationName name of the remote file to be created
     * @param resumePoint     position at which to resume the transfer
     * @param append          to append file
     * @throws ClientException client error
     * @throws IOException     transport error
     */
    public RemoteOutputStream(FtpClient session,
                              boolean prepare,
                              boolean finishOnClose,
                              String destinationName,
                              long resumePoint,
                              boolean append)
        throws ClientException, IOException {
        this.session = session;
        this.finishOnClose = finishOnClose;

        if (prepare) {
            this.session.prepareTransfer();
        }

        delegate = session.openStoreStream(destinationName, resumePoint, append);
    }

    @Override
    public void close() throws IOException {
        delegate.close();
        if (!finishOnClose) {
            return;
        }
        session.completeTransfer();
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void write(byte[] b) throws IOException {
        delegate.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        delegate.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        delegate.write(b);
    }


}
