package com.elrorio.filetransfer;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.Duration;

import java.io.File;

/**
 * Uploads a local folder into a remote folder, as a folder of the same name, with its
 * sub-folders as deep as it is asked.
 */
class DirectoryUploader
{
    private final FileTransferClient client;
    private final File directory;
    private final String remoteDirectory;
    private final boolean recursive;
    private final int depth;
    private final int resumeStrategy;
    private volatile boolean cancelled;
    private volatile File current;
    private volatile File stopped;

    /**
     * @param remoteDirectory the remote folder the folder goes into
     * @param recursive       every level of sub-folders goes up
     * @param alwaysRecursive the client's own switch for that
     * @param depth           without recursive, how many levels of folders go up: 1 for the
     *                        folder's own files
     * @param timeout         not needed: the folder is walked once
     * @param resumeStrategy  {@link FtpClient#RESUME_NEVER} sends whole files, any other value
     *                        continues the remote copies that are there
     */
    DirectoryUploader(FileTransferClient client, File directory, String remoteDirectory, boolean recursive, boolean alwaysRecursive, int depth, Duration timeout, int resumeStrategy)
    {
        this.client = client;
        this.directory = directory;
        this.remoteDirectory = remoteDirectory;
        // alwaysRecursive forces every level, whatever recursive says.
        this.recursive = recursive || alwaysRecursive;
        this.depth = depth;
        this.resumeStrategy = resumeStrategy;
    }

    void execute() throws FileTransferException
    {
        String parent = client.getCurrentDirectory();

        client.changeDirectory(remoteDirectory);

        upload(directory, depth);

        // The remote directory is restored only when upload returns normally.
        client.changeDirectory(parent);
    }

    /**
     * Stops the upload of the given file if it is the one going up now; the others go on.
     */
    void skip(File file)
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

    private void upload(File folder, int levels) throws FileTransferException
    {
        String parent = client.getCurrentDirectory();

        try
        {
            // A failure is taken as the folder already being there. Any other cause shows up at
            // changeDirectory below.
            client.makeDirectory(folder.getName());
        }
        catch (FileTransferException e)
        {
            // the folder is there already
        }

        client.changeDirectory(folder.getName());

        for (File file : folder.listFiles())
        {
            // A cancel takes effect before the next entry, not in the middle of the current file.
            if (cancelled)
                break;

            if (file.isDirectory())
            {
                // levels counts down per sub-folder: 1 sends only this folder's files.
                if (recursive || levels > 1)
                    upload(file, levels - 1);

                continue;
            }

            current = file;

            try
            {
                // Any strategy but RESUME_NEVER asks to continue the remote copy.
                client.uploadAsWithOption(file, file.getName(), resumeStrategy != FtpClient.RESUME_NEVER);
            }
            catch (FileTransferException e)
            {
                // Only a failure of the file named by the last skip is swallowed; any other
                // failure ends the whole upload.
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
