package com.elrorio.filetransfer;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.Duration;

import java.io.File;
import java.io.IOException;

/**
 * Uploads a local folder into the client's remote working directory, as a folder of the
 * same name, trying again after a pause when an attempt fails.
 */
class DirectoryUploader
{
    private final FileTransferClient client;
    private final File directory;
    private final String suffix;
    private final boolean verify;
    private final boolean recursive;
    private final int attempts;
    private final Duration retryDelay;
    private final int resumeStrategy;
    private volatile boolean cancelled;
    private volatile File current;
    private volatile File stopped;

    /**
     * @param suffix         the files go up under their name with this suffix, then are renamed
     * @param verify         each file is compared with its remote copy once it is up
     * @param recursive      sub-folders go up too
     * @param attempts       how many times the whole folder is tried
     * @param retryDelay     the pause before the next attempt
     * @param resumeStrategy {@link FtpClient#RESUME_NEVER} sends whole files, any other value
     *                       continues the remote copies that are there
     */
    DirectoryUploader(FileTransferClient client, File directory, String suffix, boolean verify, boolean recursive, int attempts, Duration retryDelay, int resumeStrategy)
    {
        this.client = client;
        this.directory = directory;
        this.suffix = suffix;
        this.verify = verify;
        this.recursive = recursive;
        this.attempts = attempts;
        this.retryDelay = retryDelay;
        this.resumeStrategy = resumeStrategy;
    }

    void execute() throws FileTransferException
    {
        String remoteDirectory = client.getCurrentDirectory();

        for (int attempt = 1; !cancelled; attempt++)
        {
            try
            {
                upload(directory);

                return;
            }
            catch (FileTransferException e)
            {
                if (cancelled || attempt >= attempts)
                    throw e;
            }

            try
            {
                retryDelay.sleep();
            }
            catch (InterruptedException e)
            {
                throw new FileTransferException(e);
            }

            client.reset();
            client.open();
            client.changeDirectory(remoteDirectory);
        }
    }

    /**
     * Stops the upload of the given file if it is the one going up now; the others go on.
     */
    void setDirectory(File file)
    {
        stopped = file;

        if (file.equals(current))
            client.flushBuffers();
    }

    void cancel()
    {
        cancelled = true;

        client.flushBuffers();
    }

    private void upload(File folder) throws FileTransferException
    {
        String parent = client.getCurrentDirectory();

        try
        {
            client.makeDirectory(folder.getName());
        }
        catch (FileTransferException e)
        {
            // the folder is there already
        }

        client.changeDirectory(folder.getName());

        for (File file : folder.listFiles())
        {
            if (cancelled)
                break;

            if (file.isDirectory())
            {
                if (recursive)
                    upload(file);

                continue;
            }

            current = file;

            try
            {
                if (resumeStrategy == FtpClient.RESUME_NEVER)
                    client.uploadNamedFile(suffix, file);
                else
                    client.uploadAsWithOption(file, file.getName(), true);

                if (verify && !client.uploadFile(file, file.getName()))
                    throw new FileTransferException(new IOException(file.getAbsolutePath()));
            }
            catch (FileTransferException e)
            {
                if (!file.equals(stopped))
                    throw e;
            }
            finally
            {
                current = null;
            }
        }

        client.changeDirectory(parent);
    }
}
