package com.elrorio.filetransfer;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.CharsetCodec;
import com.elrorio.util.Duration;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Downloads a remote folder with its sub-folders into a local folder of the same name
 * under the client's local directory, trying again after a pause when an attempt fails.
 */
class DirectoryDownloader
{
    private final FileTransferClient client;
    private final String path;
    private final boolean verify;
    private final boolean overwrite;
    private final int attempts;
    private final Duration retryDelay;
    private final String suffix;
    private final int resumeStrategy;
    private volatile boolean cancelled;
    private volatile String current;
    private volatile String stopped;

    /**
     * @param verify         each file is compared with its remote copy once it is down
     * @param overwrite      local files that are there already are downloaded again
     * @param attempts       how many times the whole folder is tried
     * @param retryDelay     the pause before the next attempt
     * @param suffix         the files come down under their name with this suffix, then are renamed
     * @param resumeStrategy {@link FtpClient#RESUME_NEVER} fetches whole files, any other value
     *                       continues the local copies that are there
     */
    DirectoryDownloader(FileTransferClient client, String path, boolean verify, boolean overwrite, int attempts, Duration retryDelay, String suffix, int resumeStrategy)
    {
        this.client = client;
        this.path = path;
        this.verify = verify;
        this.overwrite = overwrite;
        this.attempts = attempts;
        this.retryDelay = retryDelay;
        this.suffix = suffix;
        this.resumeStrategy = resumeStrategy;
    }

    void execute() throws FileTransferException
    {
        String remoteDirectory = client.getCurrentDirectory();
        File localDirectory = client.getLocalDirectory();

        for (int attempt = 1; !cancelled; attempt++)
        {
            try
            {
                download(path);

                return;
            }
            catch (FileTransferException e)
            {
                if (cancelled || attempt >= attempts)
                    throw e;
            }
            finally
            {
                client.setLocalDirectory(localDirectory);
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
     * Stops the download of the given file if it is the one coming down now; the others go on.
     */
    void setDirectory(String filename)
    {
        stopped = filename;

        if (filename.equals(current))
            client.flushBuffers();
    }

    void cancel()
    {
        cancelled = true;

        client.flushBuffers();
    }

    private void download(String folder) throws FileTransferException
    {
        String parent = client.getCurrentDirectory();
        File localParent = client.getLocalDirectory();

        File localFolder = new File(localParent, folder);
        localFolder.mkdirs();

        client.changeDirectory(folder);
        client.setLocalDirectory(localFolder);

        for (Enumeration entries = client.listDirectory(); entries.hasMoreElements() && !cancelled; )
        {
            FileTransferEntry entry = (FileTransferEntry) entries.nextElement();

            if (entry.isDirectory())
                download(entry.getName());
            else
                downloadFile(entry.getName(), new File(localFolder, entry.getName()));
        }

        client.changeDirectory(parent);
        client.setLocalDirectory(localParent);
    }

    private void downloadFile(String name, File local) throws FileTransferException
    {
        if (local.exists() && !overwrite && resumeStrategy == FtpClient.RESUME_NEVER)
            return;

        current = name;

        try
        {
            if (resumeStrategy != FtpClient.RESUME_NEVER)
            {
                client.touchFile(name, name, local.length());
            }
            else
            {
                File temporary = client.downloadFileAs(name + suffix, name);

                if (CharsetCodec.hasText(suffix))
                    temporary.renameTo(local);
            }

            if (verify && !client.uploadFile(local, name))
                throw new FileTransferException(new IOException(local.getAbsolutePath()));
        }
        catch (FileTransferException e)
        {
            if (!name.equals(stopped))
                throw e;
        }
        finally
        {
            current = null;
        }
    }
}
