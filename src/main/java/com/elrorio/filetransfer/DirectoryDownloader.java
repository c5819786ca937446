package com.elrorio.filetransfer;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.Duration;

import java.io.File;
import java.util.Enumeration;

/**
 * Downloads a remote folder into a local folder of the same name under the client's local
 * directory, with its sub-folders as deep as it is asked.
 */
class DirectoryDownloader
{
    /**
     * cancelled, current and stopped are written by skip and cancel, which may run on another
     * thread than execute; they are volatile for that reason.
     */
    private final FileTransferClient client;
    private final String path;
    private final boolean recursive;
    private final boolean overwrite;
    private final int depth;
    private final String separator;
    private final int resumeStrategy;
    private volatile boolean cancelled;
    private volatile String current;
    private volatile String stopped;

    /**
     * @param recursive      every level of sub-folders comes down
     * @param overwrite      local files that are there already are downloaded again
     * @param depth          without recursive, how many levels of folders come down: 1 for the
     *                       folder's own files
     * @param timeout        not needed: the folder is walked once
     * @param separator      the separator of remote paths: the local folder is named by the last
     *                       part of the path
     * @param resumeStrategy {@link FtpClient#RESUME_NEVER} fetches whole files, any other value
     *                       continues the local copies that are there
     */
    DirectoryDownloader(FileTransferClient client, String path, boolean recursive, boolean overwrite, int depth, Duration timeout, String separator, int resumeStrategy)
    {
        this.client = client;
        this.path = path;
        this.recursive = recursive;
        this.overwrite = overwrite;
        this.depth = depth;
        this.separator = separator;
        this.resumeStrategy = resumeStrategy;
    }

    void execute() throws FileTransferException
    {
        File localDirectory = client.getLocalDirectory();

        try
        {
            // The local folder is named by the part after the last separator. With separator "/",
            // "/pub/data" gives "data", and "data" alone also gives "data".
            download(path, path.substring(path.lastIndexOf(separator) + separator.length()), depth);
        }
        finally
        {
            // Restored in finally because download moves the local directory and a failure leaves
            // it elsewhere.
            client.setLocalDirectory(localDirectory);
        }
    }

    /**
     * Stops the download of the given file if it is the one coming down now; the others go on.
     */
    void skip(String filename)
    {
        // Set before the flush, so the failure that the flush causes in downloadFile is recognised
        // and swallowed.
        stopped = filename;

        if (filename.equals(current))
            client.flushBuffers();
    }

    void cancel()
    {
        cancelled = true;

        client.flushBuffers();
    }

    /**
     * levels counts down per sub-folder. 1 takes only this folder's files; 2 also takes the files
     * of its direct sub-folders. Sub-folders are entered by name, relative to the current remote
     * directory.
     */
    private void download(String folder, String name, int levels) throws FileTransferException
    {
        String parent = client.getCurrentDirectory();
        File localParent = client.getLocalDirectory();

        File localFolder = new File(localParent, name);
        localFolder.mkdirs();

        client.changeDirectory(folder);
        client.setLocalDirectory(localFolder);

        for (Enumeration entries = client.listDirectory(); entries.hasMoreElements() && !cancelled; )
        {
            FileTransferEntry entry = (FileTransferEntry) entries.nextElement();

            if (!entry.isDirectory())
                downloadFile(entry.getName(), new File(localFolder, entry.getName()));
            else if (recursive || levels > 1)
                download(entry.getName(), entry.getName(), levels - 1);
        }

        // Both directories go back to the parent so the caller's loop carries on in its own
        // folder. This happens only on a normal return.
        client.changeDirectory(parent);
        client.setLocalDirectory(localParent);
    }

    private void downloadFile(String name, File local) throws FileTransferException
    {
        // An existing local file is left alone only when neither overwriting nor resuming.
        if (local.exists() && !overwrite && resumeStrategy == FtpClient.RESUME_NEVER)
            return;

        current = name;

        try
        {
            // When resuming, the local file's length is passed as the point to continue from; it
            // is 0 for a file that is not there.
            if (resumeStrategy != FtpClient.RESUME_NEVER)
                client.touchFile(name, name, local.length());
            else
                client.downloadFile(name);
        }
        catch (FileTransferException e)
        {
            // Only a failure of the file named by the last skip is swallowed; any other failure
            // ends the whole download.
            if (!name.equals(stopped))
                throw e;
        }
        finally
        {
            current = null;
        }
    }
}
