/*
 * Gives an AbstractClient session a higher-level file transfer API. Many public methods forward
 * straight to session. The rest combine session calls into single-file, resumed, pattern-based and
 * whole-directory transfers. Relative local names are resolved against the local directory field,
 * while the remote working directory lives in the session. Tree walks change both directories and
 * put them back, so their steps depend on running in order on one session, and most methods are
 * synchronized on this object. Directory transfers list every file first, then either work through
 * the list serially with retries and reconnects, or deal it round-robin to DownloadWorker or
 * UploadWorker threads tracked in the transfer vectors and maps.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.sync.RemoteFolder;
import com.elrorio.util.CharsetCodec;
import com.elrorio.util.FileLister;
import com.elrorio.util.FileUtils;
import com.elrorio.util.Flags;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameFilter;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Every constructor chains to the single-argument AbstractClient constructor, so the license check
 * and the session binding happen exactly once per instance.
 */
public class FtpClient {

    /**
     * These are values for the resumeStrategy argument of downloadDirectory and uploadDirectory.
     * RESUME_NEVER and RESUME_ALWAYS both select the serial path, and a negative value is
     * rejected. Any other value, RESUME_PARTIAL or higher, is used directly as the number of
     * partitions, and so as the maximum number of worker threads.
     */
    public static final int RESUME_NEVER = 0;
    public static final int RESUME_ALWAYS = 1;
    public static final int RESUME_PARTIAL = 2;

    /**
     * It is passed to listFiles and listNames to list the current remote directory. It is also
     * compared with relative paths to tell when a file sits directly in the base directory.
     */
    public static final String EMPTY_PATH = "";
    /**
     * It is assigned once in the static block. Entry names and path segments equal to it are
     * treated as root entries and skipped by the tree walks.
     */
    public static final String ROOT_PATH;

    /**
     * The static block applies these five values cyclically, indexed by character position modulo
     * 5, to every string in the table.
     */
    private static final int[] KEYS = new int[]
            {
                    123,
                    127,
                    120,
                    54,
                    36
            };

    /**
     * This holds message and command fragments looked up by position. messages[1] is the feature
     * name checked before any checksum work. messages[15] is the prefix of the checksum command.
     * The rest are pieces of log lines and exception texts. It is filled once in the static block.
     */
    private static final String[] messages;

    /**
     * It is shared by all instances. getFilter uses it only for patterns that have text, and other
     * patterns get an AcceptAllFilter.
     */
    private static final FilterFactory fileFilterFactory;
    /**
     * This is the base for every relative local name. It is null until a constructor or
     * setLocalDir sets it, and getLocalDir then fills it lazily. Directory transfers overwrite it
     * while they walk and set it back afterwards.
     */
    private File localDir = null;
    /**
     * It is only stored and returned by this class.
     */
    private ListingFormat listingFormat = null;
    /**
     * This session does the protocol work. It is assigned once in the AbstractClient constructor
     * and is never replaced.
     */
    private AbstractClient session = null;

    /**
     * It holds the DownloadWorker threads of the latest parallel download. It is cleared at the
     * start of each run, so stopTransfers reaches only the current batch.
     */
    private Vector transfers = new Vector();
    /**
     * It maps each path string in a partition to the worker that owns it, so stopTransfer can
     * cancel one worker by file name. If a path appears twice, the later put wins.
     */
    private HashMap<String, DownloadWorker> transfersByName = new HashMap<String, DownloadWorker>();

    /**
     * It holds the UploadWorker threads of the latest parallel upload. It is cleared when each run
     * starts and is read by stopBatchTransfersAll.
     */
    private Vector batchTransfers = new Vector();
    /**
     * It maps each local path string of a partition to its UploadWorker, for stopBatchTransfer.
     */
    private HashMap<String, UploadWorker> batchTransfersByName = new HashMap<String, UploadWorker>();

    static {
        // Decode the string table with the rotating XOR key
        char[] charData = "".toCharArray();
        // The key index restarts at zero for each string, so character i of any string always
        // meets KEYS[i % 5].
        for (int i = 0; i < charData.length; i++) {
            charData[i] = (char) (charData[i] ^ KEYS[i % 5]);
        }
        ROOT_PATH = (new String(charData).intern());

        String[] encoded = new String[]
                {
                        "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", ""
                };
        // The result array has one slot per encoded entry, 21 in all with indices 0 through 20.
        // The highest index read elsewhere is messages[20] in setLocalDir.
        messages = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            char[] chars = encoded[k].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ KEYS[i % 5]);
            }
            messages[k] = new String(chars).intern();
        }

        // The filter factory is created last, after both string tables are ready.
        fileFilterFactory = new DefaultFilterFactory();
    }

    /**
     * A fresh RemoteFolder serves as the session. Host, user and password stay unset until their
     * setters are called.
     */
    public FtpClient() {
        this(new RemoteFolder());
    }

    public FtpClient(String hostName, String userName, String password) {
        this(hostName, userName, password, new RemoteFolder());
    }

    /**
     * If the LicenseChecker reports invalid, construction fails with a RuntimeException carrying
     * its log text. That happens before session is assigned, so no instance exists to use.
     */
    public FtpClient(AbstractClient client) {
        LicenseChecker checker = new LicenseChecker();

        if (!checker.isValid())
            throw new RuntimeException(checker.getLog());

        session = client;
        // The session receives this wrapper before any host, user, password or port setter runs on
        // it.
        session.setOwner(this);
    }

    /**
     * This chains through the host, user and password constructor, then passes remoteDir to the
     * session with setRemoteDirectory.
     */
    public FtpClient(String hostName, String userName, String password, String remoteDir) {
        this(hostName, userName, password, new RemoteFolder());
        setRemoteDirectory(remoteDir);
    }

    public FtpClient(String hostName, String userName, String password, int port) {
        this(hostName, userName, password, port, new RemoteFolder());
    }

    public FtpClient(String hostName, String userName, String password,
                     File localDirectory) {
        this(hostName, userName, password, localDirectory, new RemoteFolder());
    }

    /**
     * The order is fixed: the license check and owner binding in this(client), then host, user and
     * password.
     */
    public FtpClient(String hostName, String userName, String password,
                     AbstractClient client) {
        this(client);

        session.setHost(hostName);
        session.setUser(userName);
        session.setPassword(password);
    }

    /**
     * The local directory is stored as given, without the existence check that setLocalDir
     * performs.
     */
    public FtpClient(String hostName, String userName, String password,
                     File localDirectory, AbstractClient client) {
        this(hostName, userName, password, client);
        localDir = localDirectory;
    }

    /**
     * The port is set last, after host, user and password.
     */
    public FtpClient(String hostName, String userName, String password,
                     int port, AbstractClient client) {
        this(hostName, userName, password, client);
        session.setPort(port);
    }

    /**
     * This and the accessors below forward unchanged to the session. Being synchronized, they wait
     * for any running synchronized transfer on this object.
     */
    public synchronized void setPassiveMode(boolean passiveMode) {
        session.setPassiveMode(passiveMode);
    }

    public synchronized boolean isPassiveMode() {
        return session.isPassiveMode();
    }

    public synchronized void setTimeZone(TimeZone timeZone) {
        session.setTimeZone(timeZone);
    }

    public synchronized TimeZone getTimeZone() {
        return session.getTimeZone();
    }

    public synchronized void setTimestampsEnabled(boolean enabled) {
        session.setTimestampsEnabled(enabled);
    }

    public synchronized boolean isTimestampsEnabled() {
        return session.isTimestampsEnabled();
    }

    public synchronized void setUploadTimestampsEnabled(boolean enabled) {
        session.setUploadTimestampsEnabled(enabled);
    }

    public synchronized boolean isUploadTimestampsEnabled() {
        return session.isUploadTimestampsEnabled();
    }

    public synchronized void setSecureData(boolean sdata) {
        session.setSecureData(sdata);
    }

    public synchronized boolean isSecureData() {
        return session.isSecureData();
    }

    public synchronized void setFileModified(String remoteFilename, Date date) throws ClientException {
        session.setFileModified(remoteFilename, date);
    }

    public synchronized void setFileDate(String remoteFilename, Date date) throws ClientException {
        session.setFileDate(remoteFilename, date);
    }

    public synchronized void deleteFile(String remoteFilename) throws ClientException {
        session.deleteFile(remoteFilename);
    }

    /**
     * The remote name also serves as the local name, resolved under the local directory.
     */
    public synchronized File resumeDownload(String remoteFilename, long startOffset) throws ClientException {
        return resumeDownload(remoteFilename, remoteFilename, startOffset);
    }

    /**
     * This resumes by fetching only the bytes from startOffset into a temporary file, then
     * overwriting the local file in place from that offset. For example, startOffset 1000 on a
     * 1500-byte remote file puts remote bytes 1000 to 1499 in the temp file. The local file is
     * then sought to 1000 and those 500 bytes are copied there, leaving bytes 0 to 999 as they
     * were. An offset of zero is a plain downloadFile.
     */
    public synchronized File resumeDownload(String localFileName, String remoteFilename, long startOffset) throws ClientException {
        if (startOffset == 0) {
            return downloadFile(localFileName, remoteFilename);
        }
        File existingLocalFile = new File(getLocalDir(), localFileName);
        // A name such as ../x that canonicalizes outside the local directory is rejected before
        // any file is opened.
        if (!isWithin(getLocalDir(), existingLocalFile))
            throw new ClientException("Local path is outside of the local directory: " + localFileName);
        // The temp file sits in the local directory and is named from the current time in
        // milliseconds plus messages[12].
        File temp = new File(getLocalDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + messages[12]);
        FileOutputStream fos = null;
        RandomAccessFile raf = null;
        BufferedInputStream bis = null;

        try {
            fos = new FileOutputStream(temp);
            // The session knows which local and remote files are in flight only for this transfer,
            // and the finally block clears both.
            session.setLocalFile(existingLocalFile.getAbsolutePath());
            session.setRemoteFile(remoteFilename);

            try {
                // Only the remote bytes from startOffset onward reach the temp file.
                session.retrieveStream(fos, remoteFilename, startOffset);
            } catch (ClientException ce) {
                throw ce;
            }

            // The local file is opened only after the remote read has succeeded, so a failed
            // retrieve leaves the existing local file untouched. The mode string comes from
            // messages[11].
            raf = new RandomAccessFile(existingLocalFile, messages[11]);
            raf.seek(startOffset);
            bis = new BufferedInputStream(new FileInputStream(temp));
            // The temp file is copied in 30 KB chunks, and each read writes exactly len bytes at
            // the current RandomAccessFile position.
            byte[] buff = new byte[30 * 1024];
            int len = -1;

            while ((len = bis.read(buff)) != -1) {
                raf.write(buff, 0, len);
            }
        } catch (IOException ioe) {
            // I/O failures from the temp file or the local file reach the caller as
            // ClientException, with the original as the cause.
            throw new ClientException(ioe.getMessage(), ioe);
        } finally {
            session.setLocalFile(null);
            session.setRemoteFile(null);

            // All three streams are closed before the temp file is deleted. The temp file is
            // removed on success and failure alike.
            closeQuietly(fos);
            closeQuietly(bis);
            closeQuietly(raf);

            temp.delete();
        }

        return existingLocalFile;
    }


    public void setProxyCredentials(String userName, String passWord) {
        session.setProxyCredentials(userName, passWord);
    }

    public void setProxy(String proxyName, int port) {
        session.setProxy(proxyName, port);
    }

    public void setProxyType(String type) {
        session.setProxyType(type);
    }

    public void resetProxy() {
        session.resetProxy();
    }

    public synchronized void resumeUpload(File localFile, long startOffset) throws ClientException {
        // The remote name is the local file's bare name, in the current remote directory.
        resumeUpload(localFile, localFile.getName(), startOffset);
    }

    /**
     * This stores the local file under remoteFilename starting at startOffset, and passes the
     * whole local length as the size. After a successful store, it reconnects and logs in again if
     * the session dropped. It then copies the local modification time to the remote file when
     * upload timestamps are enabled and no abort is pending.
     */
    public synchronized void resumeUpload(File localFile, String remoteFilename, long startOffset) throws ClientException {
        // A missing local file fails here with ClientException, before the session's file fields
        // are touched.
        InputStream localInputStream = openInput(localFile);

        session.setLocalFile(localFile.getAbsolutePath());
        session.setRemoteFile(remoteFilename);

        // This records whether storeStream threw. The finally block then skips reconnecting and
        // timestamping after a failure, while the original exception keeps propagating.
        boolean error = false;

        try {
            session.storeStream(localInputStream, remoteFilename, false, startOffset, localFile.length(), false);
        } catch (ClientException e) {
            error = true;
            throw e;
        } finally {
            session.setLocalFile(null);
            session.setRemoteFile(null);

            closeQuietly(localInputStream);

            try {
                // Unlike downloadFile and uploadFile, this reconnect does not change back to a
                // saved remote directory.
                if (!error && !session.isConnected()) {
                    session.connect();
                    session.login();
                }

                if (!error && isUploadTimestampsEnabled() && !session.isAborted()) {
                    Date localFileModifyDate = new Date(localFile.lastModified());
                    setFileDate(remoteFilename, localFileModifyDate);
                    getLogStream().println(messages[4] + remoteFilename + messages[2] + localFileModifyDate.toString() + "");
                }
            } catch (ClientException e) {
                // A failure while reconnecting or setting the date is only logged, so it never
                // replaces the outcome of the upload itself.
                getLogStream().println(messages[4] + remoteFilename + messages[3]);
            }
        }
    }

    public synchronized void resumeUpload(String localFileName, long startOffset) throws ClientException {
        resumeUpload(localFileName, localFileName, startOffset);
    }

    public synchronized void resumeUpload(String localFileName, String remoteFilename, long startOffset) throws ClientException {
        // The local name is resolved under the local directory and keeps its own remote name.
        resumeUpload(new File(getLocalDir(), localFileName), remoteFilename, startOffset);
    }

    public synchronized InputStream openRetrieveStream(String remoteFilename, long startInputOffset) throws ClientException {
        // The stream comes straight from the session, and reading starts at startInputOffset.
        return session.openRetrieveStream(remoteFilename, startInputOffset);
    }

    /**
     * This writes the whole remote file, from offset 0, into dos. dos is not closed here;
     * downloadFile closes the stream it passes in.
     */
    public synchronized void openRetrieve(OutputStream dos, String remoteFilename)
            throws ClientException {
        session.setRemoteFile(remoteFilename);
        try {
            session.retrieveStream(dos, remoteFilename, 0);
        } finally {
            session.setRemoteFile(null);
        }
    }

    public synchronized File downloadFile(String remoteFilename)
            throws ClientException {
        // The remote name also serves as the local name, resolved under the local directory.
        return downloadFile(remoteFilename, remoteFilename);
    }

    /**
     * This downloads into localFileName under the local directory, creating missing parent folders
     * first. The remote working directory is captured before the transfer. If the session dropped
     * during it, the reconnect can return there before the remote date is read. On failure, the
     * original exception is rethrown after cleanup.
     */
    public synchronized File downloadFile(String localFileName, String remoteFilename) throws ClientException {
        File file = new File(getLocalDir(), localFileName);
        // As in resumeDownload, a path escaping the local directory is refused before anything is
        // created on disk.
        if (!isWithin(getLocalDir(), file))
            throw new ClientException("Local path is outside of the local directory: " + localFileName);
        OutputStream fos = null;
        ClientException clientException = null;

        // Parents must exist before openOutput, because FileOutputStream cannot create missing
        // directories.
        createLocalDirs(file);
        fos = openOutput(file);

        session.setLocalFile(file.getAbsolutePath());

        // This is read before the transfer, so the reconnect branch below can restore the same
        // remote directory.
        String presentDirectory = session.getPwd();

        try {
            // The exception is caught and held so the finally block can see it. It is rethrown
            // only after the stream is closed and the empty file is cleaned up.
            openRetrieve(fos, remoteFilename);
        } catch (ClientException ex) {
            clientException = ex;
        } finally {
            session.setLocalFile(null);
            closeQuietly(fos);

            // Reconnecting and date copying happen only after a successful transfer.
            if (clientException == null) {
                if (!session.isConnected()) {
                    session.connect();
                    session.login();
                    session.changeDirectory(presentDirectory);
                }

                if (isTimestampsEnabled() && !session.isAborted()) {
                    // The local modification time is set from the remote date. A false return from
                    // setLastModified is logged with a different message instead of being thrown.
                    if (file.setLastModified(getFileDate(remoteFilename).getTime())) {
                        getLogStream().println(messages[13] + file.getAbsolutePath() + messages[2] + new Date(file.lastModified()) + "");
                    } else {
                        getLogStream().println(messages[13] + file.getAbsolutePath() + messages[14]);
                    }
                }
            }
        }
        if (clientException != null) {
            // Only a zero-length file is removed, so a partly written file stays on disk.
            if (file.length() == 0) {
                file.delete();
            }
            throw clientException;
        }
        return file;
    }

    /**
     * This recursively mirrors remotePath into a local folder named after its last path segment.
     * Plain files are downloaded one at a time. Each subdirectory that is not a root entry
     * recurses into this same method with its bare name. Both working directories are saved first
     * and put back in finally, even when a download throws. An abort ends the walk before the next
     * entry.
     */
    public synchronized void downloadDirectory(String remotePath) throws ClientException {
        String oldLocalPath;
        File oldLocalDir;

        String oldRemotePath = getPwd();
        changeDirectory(remotePath);
        oldLocalDir = getLocalDir();

        try {
            String remoteFileName = lastSegment(remotePath);
            // When the last segment equals ROOT_PATH, files land directly in the current local
            // directory and no subfolder is made.
            if (!remoteFileName.equals(ROOT_PATH))
                setLocalDir(getOrCreateLocalDir(remoteFileName));
            // The listing is taken after changeDirectory, so it is the contents of remotePath.
            Enumeration files = listCurrentFiles();
            while (files.hasMoreElements()) {
                if (session.isAborted())
                    break;
                DirectoryEntry fileEntry = (DirectoryEntry) files.nextElement();
                if (!fileEntry.isDirectory())
                    downloadFile(fileEntry.getFilename());
                else if (!isRootEntry(fileEntry))
                    downloadDirectory(fileEntry.getFilename());
            }
        } finally {
            changeDirectory(oldRemotePath);
            setLocalDir(oldLocalDir);
            // The path is built from the saved local directory and the full remotePath, for
            // copying the remote directory date onto it.
            oldLocalPath = oldLocalDir + File.separator + remotePath;

            try {
                // The date copy runs only when no abort is pending and the session is still
                // connected. getFileDate receives remotePath relative to the restored remote
                // directory.
                if (!isAborted() && isConnected()) {
                    try {
                        File localFile = new File(oldLocalPath);
                        localFile.setLastModified(getFileDate(remotePath).getTime());
                        getLogStream().println(messages[17] + localFile.getAbsolutePath() + messages[18]);
                    } catch (ClientException e) {
                        // Failures of the date copy are logged and never thrown. An exception from
                        // the walk itself therefore still propagates after this finally block.
                        getLogStream().println(messages[17] + oldLocalPath + messages[9]);
                    }
                }
            } catch (Exception e) {
                getLogStream().println(messages[19] + oldLocalPath + messages[9]);
            }
        }
    }

    public synchronized void downloadDirectory(String remotePath, int retries,
                                               boolean overwrite) throws ClientException {
        // This is the retrying download with no pause between attempts.
        downloadDirectory(remotePath, retries, 0, overwrite);
    }

    /**
     * This lists every remote file under remotePath once, creates local folders for empty remote
     * directories, then downloads the list serially. Files completed in an attempt are removed
     * from the shared pendingFiles vector, so a retry continues with what is left. Between
     * attempts it sleeps delay seconds and reconnects. For example, retries 2 allows attempts 0, 1
     * and 2. A failure on attempt 2 is rethrown as a ClientException carrying only the message.
     */
    public synchronized void downloadDirectory(String remotePath, int retries,
                                               int delay, boolean overwrite) throws ClientException {
        String remoteBasePath = getPwd();

        int attempts = 0;
        boolean finished = false;

        changeDirectory(remotePath);
        // This is the local directory before any change, restored on success.
        File localBaseDir = getLocalDir();

        String localPath = lastSegment(remotePath);
        if (!localPath.equals(ROOT_PATH))
            setLocalDir(getOrCreateLocalDir(localPath));

        // listRecursive lists the current remote directory, which is now remotePath.
        Vector pendingFiles = listRecursive(remotePath);
        // Empty remote directories hold no files and never appear in pendingFiles, so they are
        // gathered separately.
        Vector emptyDirs = collectEmptyDirs(remotePath);
        // Each empty remote directory gets a local folder made from its path relative to
        // remotePath.
        createLocalParents(emptyDirs, new File(remotePath));

        // These absolute starting points are where downloadFilesSerial returns before each file.
        String remoteDir = getPwd();
        File localDir = getLocalDir();

        while (attempts <= retries) {
            // An abort pending before an attempt ends the loop at once.
            if (session.isAborted())
                break;

            try {
                downloadFilesSerial(remoteDir, localDir, overwrite, pendingFiles);
                finished = true;
            } catch (Exception e) {
                if (attempts >= retries)
                    throw new ClientException(e.getMessage());
                try {
                    // delay is in seconds, so it is multiplied by 1000 for Thread.sleep. An
                    // interrupt only cuts the pause short.
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException ie) {
                }
                // The connection is reset before the next attempt, in case the failure left it
                // broken.
                disconnect();
                connect();
            }

            if (finished) {
                changeDirectory(remoteBasePath);
                setLocalDir(localBaseDir);
                break;
            } else {
                attempts++;
            }
        }
    }

    /**
     * This works through pendingFiles from the front and removes an entry only after its download,
     * and any checksum check, has succeeded. An exception therefore leaves the failing file at
     * index 0 for the caller's next attempt. Before each file it returns to remoteDir and
     * localDir, then descends on both sides into the file's relative parent.
     */
    private void downloadFilesSerial(String remoteDir, File localDir, boolean overwrite, Vector pendingFiles) throws IOException, ClientException {
        File remoteBaseDir = new File(remoteDir);
        while (pendingFiles.size() > 0) {
            if (session.isAborted())
                break;
            changeDirectory(remoteDir);
            setLocalDir(localDir);
            String currentFile = (String) pendingFiles.elementAt(0);
            File destinationFile = new File(currentFile);
            // A null or empty result means the file lies directly in remoteDir, and the starting
            // directories are kept.
            String relativeDir = FileUtils.getRelativeParent(remoteBaseDir, destinationFile);
            if (relativeDir != null && !relativeDir.equals(EMPTY_PATH)) {
                changeDirectory(relativeDir);
                // The same relative path is created under the local directory, which becomes the
                // download target.
                setLocalDir(getOrCreateLocalDir(relativeDir));
            }

            // The bare name is enough, because both working directories are now the file's own
            // folder.
            downloadFile(destinationFile.getName());

            File existingLocalFile = new File(getLocalDir() + EMPTY_PATH + destinationFile.getName());
            if (existingLocalFile.length() > 0) {
                // Verification runs only when overwrite is set and the server reports the feature
                // named messages[1]. A mismatch throws before the entry is removed, so the caller
                // retries that file.
                if (overwrite && hasFeature(messages[1])) {
                    String currentRemoteDir = getPwd();
                    if (!currentRemoteDir.endsWith(EMPTY_PATH) && !currentRemoteDir.endsWith(EMPTY_PATH))
                        currentRemoteDir += EMPTY_PATH;
                    boolean matches = verifyChecksum(existingLocalFile, currentRemoteDir + destinationFile.getName());
                    if (!matches)
                        throw new ClientException(messages[0]);
                }
            }
            // Removing from the front is what lets a later attempt skip files that are already
            // done.
            pendingFiles.remove(0);
        }
    }

    /**
     * Not synchronized itself, this delegates to the synchronized five-argument version with no
     * pause between attempts.
     */
    public void downloadDirectory(String remotePath,
                                  int retries, boolean overwrite, int resumeStrategy)
            throws ClientException {
        downloadDirectory(remotePath, retries, 0, overwrite, resumeStrategy);
    }

    /**
     * This dispatches on resumeStrategy. A value of 0 or 1 runs the serial retrying download. A
     * negative value is rejected with a message built from messages[6] and messages[5]. A value of
     * 2 or more downloads with that many partitions. The setup before the retry loop matches the
     * serial variant. On a failed attempt, the stack trace is printed and every worker is halted
     * before the pause and reconnect.
     */
    public synchronized void downloadDirectory(String remotePath,
                                               int retries, int delay, boolean overwrite, int resumeStrategy)
            throws ClientException {
        if ((resumeStrategy == RESUME_NEVER)) {
            downloadDirectory(remotePath, retries, delay, overwrite);
            return;
        } else if ((resumeStrategy == RESUME_ALWAYS)) {
            downloadDirectory(remotePath, retries, delay, overwrite);
            return;
        } else if (resumeStrategy < 0)
            throw new ClientException(messages[6] + resumeStrategy + messages[5]);
        String remoteBasePath = getPwd();

        int attempts = 0;
        boolean finished = false;

        changeDirectory(remotePath);
        File localBaseDir = getLocalDir();

        String localPath = lastSegment(remotePath);
        if (!localPath.equals(ROOT_PATH))
            setLocalDir(getOrCreateLocalDir(localPath));

        Vector pendingFiles = listRecursive(remotePath);
        Vector emptyDirs = collectEmptyDirs(remotePath);
        createLocalParents(emptyDirs, new File(remotePath));

        String remoteDir = getPwd();
        File localDir = getLocalDir();

        while (attempts <= retries) {
            if (session.isAborted())
                break;
            try {
                // The partitions copy entries out of pendingFiles without removing them, so each
                // retry deals out the full list again.
                downloadFilesParallel(remoteDir, localDir, overwrite, pendingFiles, resumeStrategy);
                finished = true;
            } catch (Exception e) {
                e.printStackTrace();
                stopTransfers();
                if (attempts >= retries)
                    throw new ClientException(e.getMessage());
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException ie) {
                }
                disconnect();
                connect();
            }

            if (finished) {
                changeDirectory(remoteBasePath);
                setLocalDir(localBaseDir);
                break;
            } else {
                attempts++;
            }
        }
    }

    /**
     * This deals the pending paths round-robin into resumeStrategy partitions. It starts one
     * DownloadWorker per non-empty partition, then polls every 100 ms until each worker in turn
     * reports that it has stopped. For example, 5 files and 2 partitions give partition 0 the
     * files at indices 0, 2 and 4, and partition 1 those at 1 and 3.
     */
    private void downloadFilesParallel(String remoteDir, File localDir, boolean overwrite, Vector pendingFiles, int resumeStrategy) throws IOException, ClientException {

        //remove any old transfer infos from previous transfers.
        transfers.clear();
        transfersByName.clear();

        int entryCount = pendingFiles.size();
        int partitions = resumeStrategy;

        Vector partitionedFiles = new Vector();
        for (int i = 0; i < partitions; i++)
            partitionedFiles.add(new Vector());

        for (int i = 0, j = 0; i < entryCount; ) {
            // j wraps to the first partition after the last one, which produces the round-robin
            // dealing.
            if (j >= partitionedFiles.size())
                j = 0;
            Vector currentGroup = (Vector) partitionedFiles.get(j);
            currentGroup.add(pendingFiles.get(i));
            partitionedFiles.setElementAt(currentGroup, j++);
            i++;
        }

        // Empty partitions are skipped. With 1 file and 3 partitions, only one worker is started.
        for (int i = 0, j = 0; i < entryCount && j < partitionedFiles.size(); j++) {
            Vector partition = (Vector) partitionedFiles.get(j);
            if (partition.size() == 0)
                continue;
            // this.localDir is the field, not the argument. At this point it holds the same
            // directory, because downloadDirectory took its localDir from getLocalDir just before.
            DownloadWorker transfer = new DownloadWorker(this, this, partition, overwrite, remoteDir, this.localDir);
            transfers.add(transfer);
            // Each path maps to its worker by its toString value, the key stopTransfer looks up.
            for (int k = 0; k < partition.size(); k++)
                transfersByName.put(partition.get(k).toString(), transfer);
        }
        // All workers are started before any waiting begins, so the partitions download
        // concurrently.
        for (int i = 0; i < transfers.size(); i++)
            ((DownloadWorker) transfers.get(i)).start();

        // The i-- after the sleep re-checks the same worker until it stops, so this returns only
        // when every worker has finished or an abort halts them all. An abort is checked on every
        // poll.
        for (int i = 0; i < transfers.size(); i++) {
            DownloadWorker transfer = (DownloadWorker) transfers.get(i);
            if (isAborted() == true) {
                stopTransfers();
                return;
            }
            if (transfer.isRunning() == true) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                i--;
            }
        }
    }

    /**
     * The name must be exactly one of the path strings of the current parallel download. Any other
     * name makes get return null.
     */
    public void stopTransfer(String localFileName) {
        transfersByName.get(localFileName).cancel();
    }

    public void stopTransfers() {
        // Only workers of the latest parallel download are in the vector, because each run clears
        // it first.
        for (int i = 0; i < transfers.size(); i++)
            ((DownloadWorker) transfers.get(i)).halt();
    }

    public void abort() {
        // This sets the session's abort state, which the transfer loops here check before each
        // file and attempt.
        session.abort();
    }

    public boolean isAborted() {
        return session.isAborted();
    }

    public synchronized void uploadDirectory(File localDir, int retries,
                                             boolean overwrite) throws ClientException {
        // This is the serial retrying upload with no pause and no temporary suffix.
        uploadDirectory(localDir, retries, 0, overwrite, null);
    }

    /**
     * This mirrors localDir into a remote directory of the same name under the current remote
     * directory. It makes the remote folder, ignoring any error, and recreates every local
     * subdirectory remotely. It then uploads the file list serially with the same retry, pause and
     * reconnect scheme as the serial download. When intermediateSuffix has text, each file goes up
     * under a temporary name and is renamed afterwards.
     */
    public synchronized void uploadDirectory(File localDir, int retries,
                                             int delay, boolean overwrite, String intermediateSuffix)
            throws ClientException {
        String remoteBasePath = getPwd();
        int attempts = 0;
        boolean finished = false;

        // A missing source fails before anything is created remotely.
        if (!localDir.exists()) {
            throw new ClientException(messages[7] + localDir.getAbsolutePath() + messages[8]);
        }
        try {
            makeDirectory(localDir.getName());
        } catch (ClientException ce) {
        }
        // This changes into the folder whether makeDirectory succeeded or was ignored, so a
        // failure here means the folder neither existed nor could be made.
        changeDirectory(localDir.getName());
        File localBaseDir = getLocalDir();
        // localDir is known to exist by now, which setLocalDir requires.
        setLocalDir(localDir);
        Vector allFiles = FileUtils.listTree(localDir);
        // Each file in uploadFilesSerial starts from this absolute remote directory.
        String currentRemoteDir = getPwd();
        Vector localPaths = FileUtils.listDirectories(localDir);
        // Remote folders are created up front for every local directory, including ones without
        // files.
        createRemoteParents(localPaths, localDir);

        while (attempts <= retries) {
            if (session.isAborted())
                break;

            try {
                // uploadFilesSerial removes finished entries from allFiles, so a retry resumes
                // with the rest.
                uploadFilesSerial(currentRemoteDir, overwrite, intermediateSuffix, allFiles, localDir);
                finished = true;
            } catch (Exception e) {
                if (attempts >= retries)
                    throw new ClientException(e.getMessage());
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException ie) {
                }
                disconnect();
                connect();
            }

            if (finished) {
                changeDirectory(remoteBasePath);
                setLocalDir(localBaseDir);
                break;
            } else {
                attempts++;
            }
        }
    }

    public synchronized void uploadDirectory(File localDir, int retries,
                                             boolean overwrite, String intermediateSuffix, int resumeStrategy)
            throws ClientException {
        // This is the parallel upload with no pause between attempts.
        uploadDirectory(localDir, retries, 0, overwrite, intermediateSuffix, resumeStrategy);
    }

    /**
     * The dispatch matches the parallel download. 0 and 1 take the serial upload, negative values
     * are rejected, and 2 or more become the number of UploadWorker partitions. The local and
     * remote setup matches the serial variant. A failed attempt halts all upload workers before
     * the pause and reconnect.
     */
    public synchronized void uploadDirectory(File localDir, int retries,
                                             int delay, boolean overwrite, String intermediateSuffix, int resumeStrategy)
            throws ClientException {
        if (resumeStrategy == RESUME_NEVER) {
            uploadDirectory(localDir, retries, delay, overwrite, intermediateSuffix);
            return;
        } else if (resumeStrategy == RESUME_ALWAYS) {
            uploadDirectory(localDir, retries, delay, overwrite, intermediateSuffix);
            return;
        } else if (resumeStrategy < 0)
            throw new ClientException(messages[6] + resumeStrategy + messages[5]);
        String remoteBasePath = getPwd();
        int attempts = 0;
        boolean finished = false;

        if (!localDir.exists()) {
            throw new ClientException(messages[7] + localDir.getAbsolutePath() + messages[8]);
        }

        try {
            makeDirectory(localDir.getName());
        } catch (ClientException ce) {
        }
        changeDirectory(localDir.getName());
        File localBaseDir = getLocalDir();
        setLocalDir(localDir);
        Vector fileList = FileUtils.listTree(localDir);
        String currentRemoteDir = getPwd();
        Vector localPaths = FileUtils.listDirectories(localDir);
        createRemoteParents(localPaths, localDir);

        while (attempts <= retries) {
            if (session.isAborted())
                break;

            try {
                // fileList is only copied into partitions, so every retry uploads the whole list
                // again.
                uploadFilesParallel(currentRemoteDir, overwrite, intermediateSuffix, fileList, localDir, resumeStrategy);
                finished = true;
            } catch (Exception e) {
                e.printStackTrace();
                stopBatchTransfersAll();
                if (attempts >= retries)
                    throw new ClientException(e.getMessage());
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException ie) {
                }
                disconnect();
                connect();
            }

            if (finished) {
                changeDirectory(remoteBasePath);
                setLocalDir(localBaseDir);
                break;
            } else {
                attempts++;
            }
        }
    }

    /**
     * This uses the same round-robin partitioning and 100 ms polling loop as
     * downloadFilesParallel, applied to local file paths and UploadWorker threads.
     */
    private void uploadFilesParallel(String currentRemoteDir, boolean overwrite, String intermediateSuffix, Vector fileList, File localDir, int resumeStrategy) throws IOException, ClientException {

        //remove any old transfer infos from previous uploads.
        batchTransfers.clear();
        batchTransfersByName.clear();

        int entryCount = fileList.size();
        int partitions = resumeStrategy;
        Vector partitionedFiles = new Vector();
        for (int i = 0; i < partitions; i++)
            partitionedFiles.add(new Vector());

        for (int i = 0, j = 0; i < entryCount; ) {
            if (j >= partitionedFiles.size())
                j = 0;
            Vector currentGroup = (Vector) partitionedFiles.get(j);
            currentGroup.add(fileList.get(i));
            partitionedFiles.setElementAt(currentGroup, j++);
            i++;
        }

        for (int i = 0, j = 0; i < entryCount && j < partitionedFiles.size(); j++) {
            Vector partition = (Vector) partitionedFiles.get(j);
            if (partition.size() == 0)
                continue;
            // Each worker receives the shared remote starting directory, the local root and the
            // suffix. This method passes them on and reads none of them itself.
            UploadWorker transfer = new UploadWorker(this, this, intermediateSuffix, partition, currentRemoteDir, localDir, overwrite);
            batchTransfers.add(transfer);
            for (int k = 0; k < partition.size(); k++)
                batchTransfersByName.put(partition.get(k).toString(), transfer);
        }
        for (int i = 0; i < batchTransfers.size(); i++)
            ((UploadWorker) batchTransfers.get(i)).start();

        // The i-- after the sleep waits on each worker in turn, checking for an abort on every
        // poll.
        for (int i = 0; i < batchTransfers.size(); i++) {
            UploadWorker transfer = (UploadWorker) batchTransfers.get(i);
            if (isAborted() == true) {
                stopBatchTransfersAll();
                return;
            }
            if (transfer.isRunning() == true) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                i--;
            }
        }
    }

    public void stopBatchTransfer(String localFileName) {
        // The name must be one of the path strings of the current parallel upload. Any other name
        // makes get return null.
        batchTransfersByName.get(localFileName).cancel();
    }

    public void stopBatchTransfersAll() {
        // Only workers of the latest parallel upload are halted, because each run clears the
        // vector first.
        for (int i = 0; i < batchTransfers.size(); i++)
            ((UploadWorker) batchTransfers.get(i)).halt();
    }

    /**
     * This handles the entry at the head of fileList. It returns to currentRemoteDir, creates and
     * enters the entry's relative parent remotely, and drops the entry if it is not a plain file.
     * Otherwise it uploads the file and then removes it from the list. With overwrite set and
     * checksum support reported, a mismatch throws before removal, so the caller retries that
     * file.
     */
    private void uploadFilesSerial(String currentRemoteDir, boolean overwrite, String intermediateSuffix, Vector fileList, File localDir) throws IOException, ClientException {

        File destinationFile;
        String currentFile;
        // This holds the relative parent of the current entry. It falls back to currentRemoteDir
        // when there is none.
        String remoteDir = EMPTY_PATH;

        while (fileList.size() > 0) {
            if (session.isAborted())
                break;
            changeDirectory(currentRemoteDir);
            currentFile = (String) fileList.elementAt(0);
            destinationFile = new File(currentFile);

            // createRemoteDirs both creates and enters the relative parent, so the upload below
            // lands inside it.
            remoteDir = FileUtils.getRelativeParent(localDir, destinationFile);
            if (remoteDir != null && !remoteDir.equals(""))
                createRemoteDirs(remoteDir);
            else
                remoteDir = currentRemoteDir;

            // Directory entries are dropped without uploading. Their remote folders already came
            // from createRemoteParents.
            if (!destinationFile.isFile()) {
                fileList.remove(currentFile);
                continue;
            }
            // A suffix with text uploads under a temporary name and renames. Otherwise this is a
            // direct upload without overwrite.
            uploadFile(intermediateSuffix, destinationFile);
            // Zero-length files are removed without any checksum check.
            if (destinationFile.length() <= 0)
                fileList.remove(currentFile);
            else {
                if (overwrite) {
                    // Checksums are compared only if the server reports the messages[1] feature.
                    // Otherwise the file counts as done.
                    boolean checksumSupported = hasFeature(messages[1]);
                    if (checksumSupported) {
                        String initialRemoteDir = getPwd();

                        if (!initialRemoteDir.endsWith(EMPTY_PATH) && !initialRemoteDir.endsWith(EMPTY_PATH))
                            initialRemoteDir += EMPTY_PATH;

                        // The remote path is built from the current remote directory and the bare
                        // file name.
                        boolean matches = verifyChecksum(destinationFile, initialRemoteDir + destinationFile.getName());
                        if (!matches)
                            throw new ClientException(messages[0]);
                        else
                            fileList.remove(currentFile);
                    } else {
                        fileList.remove(currentFile);
                        continue;
                    }
                } else {
                    fileList.remove(currentFile);
                    continue;
                }

            }
        }
    }

    /**
     * This is a direct upload under the file's own name, with overwrite off.
     */
    public synchronized void uploadFile(File localFile) throws ClientException {
        uploadFile(localFile, false);
    }

    public synchronized void uploadFile(File localFile, boolean overwrite) throws ClientException {
        uploadFile(localFile, localFile.getName(), overwrite);
    }

    public synchronized void uploadFile(File localFile, String remoteFilename) throws ClientException {
        uploadFile(localFile, remoteFilename, false);
    }

    /**
     * A directory is handed to uploadTree, and remoteFilename and overwrite are then ignored. A
     * path that does not exist also goes there, and uploadTree rejects it. A plain file is stored
     * from offset 0 under remoteFilename. After success, the session reconnects into the saved
     * directory if it dropped, and the local modification time is copied to the remote file when
     * upload timestamps are enabled.
     */
    public synchronized void uploadFile(File localFile, String remoteFilename, boolean overwrite) throws ClientException {
        if (!localFile.isFile()) {
            uploadTree(localFile);
            return;
        }

        InputStream localInputStream = openInput(localFile);

        session.setLocalFile(localFile.getAbsolutePath());
        session.setRemoteFile(remoteFilename);

        String presentDirectory = session.getPwd();

        // This tells the finally block whether storeStream threw, so the follow-up steps run only
        // after a successful store.
        boolean error = false;

        try {
            session.storeStream(localInputStream, remoteFilename, overwrite, 0, localFile.length(), false);
        } catch (ClientException e) {
            error = true;
            throw e;
        } finally {
            session.setLocalFile(null);
            session.setRemoteFile(null);

            closeQuietly(localInputStream);

            try {
                if (!error && !session.isConnected()) {
                    session.connect();
                    session.login();
                    // This returns to the directory the upload started in, so the date is set on
                    // the file just stored.
                    session.changeDirectory(presentDirectory);
                }

                if (!error && session.isUploadTimestampsEnabled() && !session.isAborted()) {
                    Date localFileModifyDate = new Date(localFile.lastModified());
                    session.setFileDate(remoteFilename, localFileModifyDate);
                    session.getLogStream().println(messages[4] + remoteFilename + messages[2] + localFileModifyDate.toString() + "");
                }
            } catch (ClientException e) {
                // If reconnecting or setting the modification date fails, the local modification
                // time is applied as the remote access date instead. A failure there is only
                // logged.
                try {
                    Date localFileAccessDate = new Date(localFile.lastModified());
                    session.setFileAccessed(remoteFilename, localFileAccessDate);
                    session.getLogStream().println(messages[4] + remoteFilename + messages[2] + localFileAccessDate.toString() + "");
                } catch (ClientException e1) {
                    session.getLogStream().println(messages[4] + remoteFilename + messages[3]);
                }
            }
        }
    }

    public synchronized void uploadStream(InputStream localInputStream, String remoteFilename) throws ClientException {
        uploadStream(localInputStream, remoteFilename, false);
    }

    /**
     * The stream is not closed here, so it stays the caller's to close. Any local file recorded in
     * the session is cleared first, since none is involved.
     */
    public synchronized void uploadStream(InputStream localInputStream, String remoteFilename, boolean overwrite) throws ClientException {
        session.setLocalFile(null);
        session.setRemoteFile(remoteFilename);

        int size;

        try {
            // available() is only an estimate of the bytes readable without blocking, so the size
            // given to storeStream may be smaller than the stream. An IOException makes it -1.
            size = localInputStream.available();
        } catch (IOException e) {
            size = -1;
        }
        try {
            session.storeStream(localInputStream, remoteFilename, overwrite, 0, size, false);
        } finally {
            session.setLocalFile(null);
            session.setRemoteFile(null);
        }
    }

    // Uploads under a temporary name (file name plus suffix), then renames it to the file name
    public synchronized void uploadFile(String suffix, File localFile) throws ClientException {
        // A suffix without text falls back to a direct upload with overwrite off.
        if (!CharsetCodec.hasText(suffix)) {
            uploadFile(localFile, false);
            return;
        }

        String tempName;
        if (suffix.startsWith(""))
            tempName = localFile.getName() + suffix;
        else
            tempName = localFile.getName() + "" + suffix;

        // This is saved before the temporary upload so a reconnect can return to it before the
        // rename.
        String initialRemoteDir = getPwd();

        uploadFile(localFile, tempName);

        // The rename needs a live session in the same directory as the temporary file.
        if (!isConnected()) {
            connect();
            login();
            changeDirectory(initialRemoteDir);
        }

        // After an abort, the upload stays under its temporary name and no delete or rename is
        // tried.
        if (!session.isAborted()) {
            String name = localFile.getName();
            try {
                // Any existing file under the final name is deleted first, and a failed delete,
                // such as no file being there, is ignored.
                deleteFile(name);
            } catch (ClientException e) {

            }
            try {
                // A failed rename propagates, leaving the data under the temporary name.
                renameFile(tempName, name);
            } catch (ClientException ce) {
                throw ce;
            }
        }
    }

    public synchronized void upload(String localFileName, String remoteFilename, boolean overwrite) throws ClientException {
        // The local name is resolved under the local directory.
        uploadFile(new File(getLocalDir(), localFileName), remoteFilename, overwrite);
    }

    public synchronized void upload(String localFileName, String remoteFilename) throws ClientException {
        upload(localFileName, remoteFilename, false);
    }

    public synchronized void upload(String localFileName, boolean overwrite) throws ClientException {
        upload(localFileName, localFileName, overwrite);
    }

    public synchronized void upload(String filename) throws ClientException {
        // The same name is used locally and remotely, with overwrite off.
        upload(filename, false);
    }

    /**
     * The size given to storeStream is exact here, because it is the array length.
     */
    public synchronized void uploadBytes(byte[] data, String remoteFilename, boolean overwrite) throws ClientException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        session.setRemoteFile(remoteFilename);

        try {
            session.storeStream(bais, remoteFilename, overwrite, 0, data.length, false);
        } finally {
            session.setRemoteFile(null);
            closeQuietly(bais);
        }
    }

    public synchronized void uploadBytes(byte[] data, String remoteFilename) throws ClientException {
        uploadBytes(data, remoteFilename, false);
    }

    public synchronized void uploadTree(File localDir) throws ClientException {
        // This is the recursive upload with direct uploads and no temporary names.
        uploadTree(localDir, null);
    }

    /**
     * This is the recursive counterpart of the serial upload, without a precomputed list or
     * retries. It makes and enters a remote folder named after localDir, ignoring a failed
     * makeDirectory. Each plain file is uploaded, and each subdirectory that is not a root entry
     * recurses. The first ClientException stops the walk but is held until finally has restored
     * both directories and tried to copy localDir's modification time to the remote folder. Then
     * it is rethrown.
     */
    public synchronized void uploadTree(File localDir, String intermediateSuffix) throws ClientException {
        ClientException clientException = null;
        String initialRemoteDir = getPwd();

        if (!localDir.exists()) {
            throw new ClientException(messages[7] + localDir.getAbsolutePath() + messages[8]);
        }

        try {
            makeDirectory(localDir.getName());
        } catch (ClientException ce) {
        }

        changeDirectory(localDir.getName());
        File initialLocalDir = getLocalDir();
        setLocalDir(localDir);

        try {
            // The listing is of localDir, which was just made the local directory, and its
            // elements are File objects.
            Enumeration fileList = listLocalFiles();
            while (fileList.hasMoreElements()) {
                if (session.isAborted())
                    break;
                File file = (File) fileList.nextElement();
                if (file.isFile())
                    uploadFile(intermediateSuffix, file);
                else if (!isRootFile(file))
                    uploadTree(file, intermediateSuffix);
            }
        } catch (ClientException ce) {
            clientException = ce;
        } finally {
            changeDirectory(initialRemoteDir);
            setLocalDir(initialLocalDir);
            try {
                // This runs after the restore, so localDir's name is resolved in the remote
                // directory where makeDirectory created it.
                if (isUploadTimestampsEnabled() && !isAborted()) {
                    Date initialLocalDirModifyDate = new Date(localDir.lastModified());
                    setFileDate(localDir.getName(), initialLocalDirModifyDate);
                    getLogStream().println(messages[10] + localDir.getName() + messages[2] + initialLocalDirModifyDate.toString() + "");
                }
            } catch (Exception ex) {
                // Date copy failures of any kind are only logged and never replace a held
                // exception.
                getLogStream().println(messages[10] + localDir.getName() + messages[9]);
            }
        }

        if (clientException != null)
            throw clientException;
    }

    /**
     * Each element must be a String naming a file under the local directory. It is uploaded under
     * the same name with overwrite off, and null elements are skipped.
     */
    public synchronized void uploadFiles(Enumeration localfiles) throws ClientException {
        String fileName;

        while (localfiles.hasMoreElements()) {
            if (session.isAborted())
                break;
            fileName = (String) localfiles.nextElement();
            if (fileName != null)
                upload(fileName);
        }
    }

    /**
     * Only plain files whose names pass the filter are downloaded from the current remote
     * directory. A pattern without text accepts every name.
     */
    public synchronized void downloadMatchingFiles(String pattern) throws ClientException {
        NameFilter nameFilter = getFilter(pattern);
        Enumeration dirListing = listCurrentFiles();

        while (dirListing.hasMoreElements()) {
            if (session.isAborted())
                break;
            DirectoryEntry currentEntry = (DirectoryEntry) dirListing.nextElement();
            String remoteFilename = currentEntry.getFilename();
            if (!currentEntry.isDirectory() && nameFilter.accepts(remoteFilename)) {
                downloadFile(remoteFilename);
            }
        }
    }

    /**
     * This covers every entry of the local directory, folders included. uploadFile sends a folder
     * whose name matches to uploadTree.
     */
    public synchronized void uploadMatchingFiles(String pattern) throws ClientException {
        NameFilter nameFilter = getFilter(pattern);
        File[] localFileList = getLocalDir().listFiles();
        for (int i = 0; i < localFileList.length; i++) {
            if (session.isAborted())
                break;

            if (nameFilter.accepts(localFileList[i].getName()))
                uploadFile(localFileList[i]);
        }
    }

    /**
     * Matching directories are removed with the non-recursive deleteDirectory, so what happens
     * with a non-empty one is up to the session.
     */
    public synchronized void deleteMatchingEntries(String pattern) throws ClientException {
        NameFilter nameFilter = getFilter(pattern);
        Enumeration dirListing = listCurrentFiles();

        while (dirListing.hasMoreElements()) {
            if (session.isAborted())
                break;
            DirectoryEntry currentEntry = (DirectoryEntry) dirListing.nextElement();
            String remoteFilename = currentEntry.getFilename();
            if (nameFilter.accepts(remoteFilename)) {
                if (currentEntry.isDirectory()) {
                    deleteDirectory(remoteFilename);
                } else {
                    deleteFile(remoteFilename);
                }
            }
        }
    }

    /**
     * Each element's toString is used as a remote name relative to the current directory,
     * downloaded to the same local name.
     */
    public synchronized void downloadFiles(Enumeration remoteFileList) throws ClientException {
        String filename;

        while (remoteFileList.hasMoreElements()) {
            if (session.isAborted())
                break;
            filename = remoteFileList.nextElement().toString();
            if (filename != null)
                downloadFile(filename);
        }
    }

    /**
     * This returns true when the entry name equals EMPTY_PATH or ROOT_PATH. Recursive walks skip
     * such entries so they never descend into them.
     */
    private static boolean isRootEntry(DirectoryEntry fileEntry) {
        String currentName = fileEntry.getFilename();
        boolean isTopLevel = currentName.equals(EMPTY_PATH);
        if (!isTopLevel) {
            isTopLevel = currentName.equals(ROOT_PATH);
            if (!isTopLevel)
                return false;
        }

        return true;
    }

    // True when the directory holds nothing but root entries
    private boolean allEntriesRoot(DirectoryEntry fileEntry) throws ClientException {
        // An empty listing leaves allRoot true, so a directory with no entries counts as empty.
        boolean allRoot = true;
        String currentDirectory = getPwd();
        // The working directory is entered to list it, then restored before returning.
        changeDirectory(fileEntry.getFilename());
        Enumeration enumeration = listCurrentFiles();

        while (enumeration.hasMoreElements()) {
            boolean isRoot = isRootEntry((DirectoryEntry) enumeration.nextElement());
            if (!isRoot) {
                allRoot = false;
                break;
            }
        }
        changeDirectory(currentDirectory);
        return allRoot;
    }

    /**
     * This is the local counterpart of isRootEntry, applied to a File's name during uploadTree.
     */
    private static boolean isRootFile(File localFile) {
        String currentName = localFile.getName();
        boolean isTopLevel = currentName.equals(EMPTY_PATH);
        if (!isTopLevel) {
            isTopLevel = currentName.equals(ROOT_PATH);
            if (!isTopLevel)
                return false;
        }

        return true;
    }

    /**
     * The result names the local folder that mirrors a remote path in downloadDirectory.
     */
    private static String lastSegment(String path) {
        String retVal = path.trim();
        if (retVal.equals(EMPTY_PATH))
            return retVal;

        if (retVal.equals(""))
            return retVal;

        if (retVal.endsWith("")) {
            retVal = retVal.substring(0, retVal.length() - 1);
        } else if (retVal.endsWith("")) {
            retVal = retVal.substring(0, retVal.length() - 1);
        }

        if (retVal.indexOf("") != -1)
            retVal = retVal.substring(retVal.lastIndexOf("") + 1);
        else if (retVal.indexOf("") != -1)
            retVal = retVal.substring(retVal.lastIndexOf("") + 1);
        return retVal;
    }

    /**
     * This compares canonical paths, so .. segments and symbolic links are resolved before the
     * prefix test. A separator is appended to the base, so /data2 is not taken as inside /data.
     * The base itself counts as within. Any IOException during canonicalization gives false, which
     * callers turn into a rejection.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A missing or unreadable file becomes a ClientException, with the FileNotFoundException as
     * its cause.
     */
    private static InputStream openInput(File file) throws ClientException {

        InputStream is;

        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new ClientException(e.getMessage(), e);
        }

        return is;
    }

    /**
     * This compares the local hex checksum with the server's reply, ignoring case. Any failure,
     * including a malformed reply, becomes a ClientException.
     */
    private boolean checksumMatches(InputStream in, String location) throws ClientException {

        try {
            return checksumHex(in).equalsIgnoreCase(getRemoteChecksum(location));
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * FileOutputStream truncates an existing file, so a fresh download replaces the old content.
     */
    private static OutputStream openOutput(File file)

            throws ClientException {

        OutputStream fos;

        try {
            fos = new FileOutputStream(file);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }

        return fos;

    }

    public synchronized void setAsciiMode() throws ClientException {
        session.setFileTypeCode(1);
    }

    // Directories whose listing is empty or holds only root entries, with their remote paths
    private Vector collectEmptyDirs(String remoteDir) throws ClientException {
        // Only the current remote directory is walked. remoteDir supplies the prefix for the
        // recorded paths, so the caller must already be inside it.
        Vector emptyDirs = new Vector();
        Enumeration allFiles = listCurrentFiles();
        String remoteBaseDir = remoteDir;
        boolean result = remoteBaseDir.endsWith(EMPTY_PATH);
        if (!result) {
            result = remoteBaseDir.endsWith(EMPTY_PATH);
            if (!result) {
                remoteBaseDir += EMPTY_PATH;
            }
        }
        while (allFiles.hasMoreElements()) {
            DirectoryEntry currentEntry = (DirectoryEntry) allFiles.nextElement();
            // Plain files and root entries are skipped, leaving only real subdirectories.
            if (!currentEntry.isDirectory() || isRootEntry(currentEntry)) {
                continue;
            }
            // A directory holding only root entries is recorded as empty and is not descended
            // into.
            if (allEntriesRoot(currentEntry)) {
                emptyDirs.add(remoteBaseDir + currentEntry.getFilename());
                continue;
            }
            String currentRemoteDir = getPwd();
            // Descends into the subdirectory to search deeper, then returns so the outer listing's
            // names stay valid.
            changeDirectory(currentEntry.getFilename());
            Vector tmpFiles = collectEmptyDirs(remoteBaseDir + currentEntry.getFilename());
            emptyDirs.addAll(tmpFiles);
            changeDirectory(currentRemoteDir);
        }
        return emptyDirs;
    }

    /**
     * This counts the plain files below remoteFilename. Any ClientException returns 0, because the
     * count is assigned only after the full listing.
     */
    public synchronized int countEntries(String remoteFilename) {
        int count = 0;
        try {
            String oldRemotePath = getPwd();
            changeDirectory(remoteFilename);
            count = listRecursive(EMPTY_PATH).size();
            changeDirectory(oldRemotePath);
        } catch (ClientException ce) {
            return count;
        }
        return count;
    }

    /**
     * This sums getFileSize over every file path below remoteFilename. A ClientException returns
     * the sum of the files measured so far.
     */
    public synchronized long totalSize(String remoteFilename) {
        long size = 0;

        try {
            String oldRemotePath = getPwd();
            changeDirectory(remoteFilename);

            Vector files = listRecursive(EMPTY_PATH);

            for (int i = 0; i < files.size(); i++) {
                // The paths are full paths built from getPwd, so each size lookup does not depend
                // on the current directory.
                size += getFileSize(files.elementAt(i).toString());
            }

            changeDirectory(oldRemotePath);
        } catch (ClientException ce) {
            return size;
        }

        return size;
    }

    /**
     * This returns the full path of every plain file under the current remote directory. It
     * recurses into each non-root subdirectory by entering it and changing back. remoteBasePath is
     * not read, and each level builds its own prefix from getPwd.
     */
    public synchronized Vector listRecursive(String remoteBasePath) throws ClientException {
        Enumeration allFiles = listCurrentFiles();
        Vector remoteFiles = new Vector();
        String currentRemoteDir;

        String remoteBaseDir = getPwd();

        boolean result = remoteBaseDir.endsWith(EMPTY_PATH);
        if (!result) {
            result = remoteBaseDir.endsWith(EMPTY_PATH);
            if (!result) {
                remoteBaseDir += EMPTY_PATH;
            }
        }
        while (allFiles.hasMoreElements()) {
            DirectoryEntry currentEntry = (DirectoryEntry) allFiles.nextElement();
            if (currentEntry.isDirectory()) {
                if (isRootEntry(currentEntry))
                    continue;

                currentRemoteDir = getPwd();
                changeDirectory(currentEntry.getFilename());
                Vector tmpFiles = listRecursive(remoteBaseDir);
                remoteFiles.addAll(tmpFiles);
                // Changing back after each subdirectory keeps the outer listing's relative names
                // valid.
                changeDirectory(currentRemoteDir);
            } else
                remoteFiles.add(remoteBaseDir + currentEntry.getFilename());
        }

        return remoteFiles;
    }

    /**
     * This is the same walk as listRecursive, but it collects the DirectoryEntry objects
     * themselves instead of path strings.
     */
    public synchronized Vector<DirectoryEntry> listEntriesRecursive(String remoteBasePath) throws ClientException {
        Enumeration allFiles = listCurrentFiles();
        Vector<DirectoryEntry> remoteFiles = new Vector<DirectoryEntry>();
        String currentRemoteDir;

        String remoteBaseDir = getPwd();

        boolean result = remoteBaseDir.endsWith(EMPTY_PATH);
        if (!result) {
            result = remoteBaseDir.endsWith(EMPTY_PATH);
            if (!result) {
                remoteBaseDir += EMPTY_PATH;
            }
        }
        while (allFiles.hasMoreElements()) {
            DirectoryEntry currentEntry = (DirectoryEntry) allFiles.nextElement();
            if (currentEntry.isDirectory()) {
                if (isRootEntry(currentEntry))
                    continue;

                currentRemoteDir = getPwd();
                changeDirectory(currentEntry.getFilename());
                Vector<DirectoryEntry> tmpFiles = listEntriesRecursive(remoteBaseDir);
                remoteFiles.addAll(tmpFiles);
                changeDirectory(currentRemoteDir);
            } else
                remoteFiles.add(currentEntry);
        }

        return remoteFiles;
    }

    public void setUtf8Enabled(boolean isEnabled) {
        session.setUtf8Enabled(isEnabled);
    }

    public boolean isUtf8Enabled() {
        return session.isUtf8Enabled();
    }

    /**
     * A null stream is allowed, so finally blocks can call this before the stream was opened.
     * Close errors are swallowed.
     */
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }

        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }

    private static void closeQuietly(OutputStream outputStream) {
        if (outputStream == null) {
            return;
        }

        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Any exception from close is swallowed, not only IOException.
     */
    private static void closeQuietly(RandomAccessFile raf) {
        if (raf == null) {
            return;
        }

        try {
            raf.close();
        } catch (Exception ignored) {
        }
    }

    public void sendCommand(String command) throws ClientException {
        // issueCommand below also returns the reply text.
        session.sendCommand(command);
    }

    public String getLastResponse() {
        return session.getLastResponse();
    }

    /**
     * For each local directory path, this computes the path relative to localRoot and creates each
     * segment remotely, with createRemoteDirs also entering it. It then returns to the saved
     * remote directory before the next path. An IOException from the relative path computation
     * becomes a ClientException.
     */
    private void createRemoteParents(Vector localPaths, File localRoot) throws ClientException {
        try {
            Enumeration e = localPaths.elements();
            String currentRemotePath = getPwd();
            boolean result = currentRemotePath.endsWith(EMPTY_PATH);
            if (!result) {
                result = currentRemotePath.endsWith(EMPTY_PATH);
                if (!result) {
                    currentRemotePath += EMPTY_PATH;
                }
            }
            while (e.hasMoreElements()) {
                String relativePath = (String) e.nextElement();
                String remotePath = FileUtils.getRelativePath(localRoot, new File(relativePath), false);
                createRemoteDirs(remotePath);
                changeDirectory(currentRemotePath);
            }
        } catch (IOException ioe) {
            throw new ClientException(ioe.getMessage());
        }
    }

    /**
     * Each remote path is made relative to remoteRoot and created under the local directory. Paths
     * that are null or empty relative to the root are skipped.
     */
    private void createLocalParents(Vector remotePaths, File remoteRoot) throws ClientException {

        for (Enumeration e = remotePaths.elements(); e.hasMoreElements(); ) {
            String remoteAbsolutePath = (String) e.nextElement();
            File destinationFile = new File(remoteAbsolutePath);
            String relativePath = EMPTY_PATH;
            try {
                relativePath = FileUtils.getRelativePath(remoteRoot, destinationFile, false);
            } catch (IOException ie) {
                throw new ClientException(ie.getMessage());
            }
            if (relativePath == null || relativePath.equals(EMPTY_PATH))
                continue;
            getOrCreateLocalDir(relativePath);
        }
    }

    // Creates each directory of the path on the server and changes into it
    private void createRemoteDirs(String path) throws ClientException {
        File file = new File(path);
        // Recursing on the parent first creates and enters the folders from the top down. For
        // example, a/b/c makes and enters a, then b, then c, leaving the remote directory at c.
        if (file.getParent() != null)
            createRemoteDirs(file.getParent());
        String name = file.getName();
        try {
            if (name != null && !name.equals(""))
                makeDirectory(name);
        } catch (ClientException ignored) {
        }
        changeDirectory(name);
    }

    public synchronized void setUser(String userName) {
        session.setUser(userName);
    }

    public synchronized String getUser() {
        return session.getUser();
    }

    public synchronized void deleteDirectory(String directoryName, boolean recursive)
            throws ClientException {
        // Recursion is left to the session and controlled by the flag.
        session.deleteDirectory(directoryName, recursive);
    }

    public synchronized void deleteDirectory(String directoryName)
            throws ClientException {
        // This is always the non-recursive delete.
        deleteDirectory(directoryName, false);
    }

    public synchronized void setKeepAlive(boolean enabled) {
        session.setKeepAlive(enabled);
    }

    public synchronized boolean isKeepAlive(boolean enabled) {
        return session.isKeepAlive(enabled);
    }

    /**
     * When the server reports the feature named messages[1], this sends messages[15] followed by
     * the file name and returns the second whitespace-separated token of the reply. A server
     * without the feature gets a ClientException.
     */
    public String getRemoteChecksum(String filename)
            throws ClientException {
        String checksumFeature = messages[1];
        boolean supportsChecksumCmd;
        supportsChecksumCmd = hasFeature(checksumFeature);
        if (supportsChecksumCmd) {
            String command = messages[15] + filename;
            String checksumResponse;

            try {
                checksumResponse = issueCommand(command);
            } catch (ClientException e) {
                // remainingFilename is everything after the first space of the command. If it
                // contains no further space, the first error is rethrown unchanged.
                int indexOfSpace = command.indexOf(" ");
                String remainingFilename = command.substring(indexOfSpace + 1, command.length());

                if (remainingFilename.indexOf(" ") == -1)
                    throw e;

                // retry with the file name wrapped
                checksumResponse = issueCommand(command.substring(0, indexOfSpace + 1) + "" + command.substring(indexOfSpace + 1, command.length()) + "");
            }

            StringTokenizer replyTokenizer = new StringTokenizer(checksumResponse);

            // the checksum is the second token of the reply
            replyTokenizer.nextToken();
            // A reply with fewer than two tokens makes nextToken throw NoSuchElementException.
            // checksumMatches wraps it in a ClientException.
            return replyTokenizer.nextToken();
        }
        throw new ClientException(messages[16]);
    }

    public synchronized String issueCommand(String command)
            throws ClientException {
        return session.issueCommand(command);
    }

    public synchronized String getFileContent(String fileName)
            throws ClientException {
        return session.getFileContent(fileName);
    }

    public synchronized String getWelcomeMessage()
            throws ClientException {
        return session.getWelcomeMessage();
    }

    public synchronized void resetSession()
            throws ClientException {
        session.resetSession();
    }

    public synchronized void renameFile(String oldFilename, String newFilename)
            throws ClientException {
        session.renameFile(oldFilename, newFilename);
    }

    public void login() throws ClientException {
        session.login();
    }

    /**
     * The file is read and closed here, and its checksum is compared with getRemoteChecksum for
     * remoteFilename.
     */
    public synchronized boolean verifyChecksum(File localFile, String remoteFilename) throws ClientException {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(localFile);
            return checksumMatches(fis, remoteFilename);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            Flags.closeQuietly(fis);
        }
    }

    /**
     * in.available() is passed as the length to hash. For the fresh FileInputStream and
     * ByteArrayInputStream objects the callers pass, that is the whole content. Long.toHexString
     * gives lower-case digits with no leading zeros, so 255 becomes ff.
     */
    private String checksumHex(InputStream in) throws ClientException {
        try {
            return Long.toHexString(new ChecksumCalculator().calculate(in, in.available()));
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * This is the same hex checksum used for verification, computed for a local file without
     * contacting the server.
     */
    public String computeChecksum(File file) throws ClientException {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            return checksumHex(fis);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            Flags.closeQuietly(fis);
        }
    }

    public synchronized boolean verifyChecksum(byte[] data, String remoteFilename) throws ClientException {
        // The byte array is hashed whole, since available() equals its length.
        return checksumMatches(new ByteArrayInputStream(data), remoteFilename);
    }

    public synchronized long getFileSize(String filepath) throws ClientException {
        return session.getFileSize(filepath);
    }

    public synchronized void setRemoteDirectory(String remoteDirectory) {
        session.setRemoteDirectory(remoteDirectory);
    }

    public synchronized String getRemoteDirectory() {
        return session.getRemoteDirectory();
    }

    public synchronized void setRetryCount(int retryCount) {
        session.setRetryCount(retryCount);
    }

    public synchronized int getRetryCount() {
        return session.getRetryCount();
    }

    /**
     * The same value is used for both timeouts. A failure is printed to standard error instead of
     * thrown. If setting the read timeout throws, the write timeout stays unchanged.
     */
    public void setIoTimeout(int ioTimeout) {
        try {
            session.setReadTimeout(ioTimeout);
            session.setWriteTimeout(ioTimeout);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public int getReadTimeout() {
        return session.getReadTimeout();
    }

    public synchronized int getWriteTimeout() {
        return session.getWriteTimeout();
    }

    public synchronized int getConnectTimeout() {
        return session.getConnectTimeout();
    }

    public synchronized void setConnectTimeout(int connectTimeout) {
        session.setConnectTimeout(connectTimeout);
    }

    public synchronized void setDataTimeout(int dataTimeout) {
        session.setDataTimeout(dataTimeout);
    }

    public synchronized void setTimeout(int timeout) {
        session.setTimeout(timeout);
    }

    public synchronized int getTimeout() {
        return session.getTimeout();
    }

    public synchronized void setTimeouts(int readTimeout, int writeTimeout) {
        // The write timeout is set before the read timeout.
        session.setWriteTimeout(writeTimeout);
        session.setReadTimeout(readTimeout);
    }

    /**
     * A path that does not exist or is not a directory is rejected with IllegalArgumentException,
     * and the current directory stays unchanged.
     */
    public synchronized void setLocalDir(File localdir) {
        if (!localdir.exists() || !localdir.isDirectory())
            throw new IllegalArgumentException(messages[20] + localdir.toString());
        localDir = localdir;
    }

    public synchronized void setEncoding(String encoding) {
        session.setCharset(encoding);
    }

    public synchronized String getEncoding() {
        return session.getCharset();
    }

    public synchronized void setFactVisitor(FactVisitor factVisitor) {
        // Every listener is replaced with this single visitor, while addFactVisitor appends to the
        // existing list.
        session.setListeners(new Vector(Collections.singleton(factVisitor)));
    }

    public synchronized void addFactVisitor(FactVisitor factVisitor) {
        session.addListener(factVisitor);
    }

    // Login to remote server
    public synchronized void login(String user, String passwd)
            throws ClientException {
        session.login(user, passwd);
    }

    // Create new directory on remote server
    public synchronized void makeDirectory(String directoryName) throws ClientException {
        session.makeDirectory(directoryName);
    }

    // Creates each missing directory of the path, then returns to the starting directory
    public synchronized void changeToPath(String path)
            throws ClientException {
        // If path begins with the current directory, that prefix is dropped, so the rest is walked
        // relative to it.
        String initialDir = getPwd();

        if (path.indexOf(initialDir) == 0) {
            path = path.substring(initialDir.length());
        }

        StringTokenizer pathTokenizer =
                new StringTokenizer(path, "");

        while (pathTokenizer.hasMoreElements()) {
            String folder = (String) pathTokenizer.nextElement();

            try {
                // Each segment is entered, or created and then entered if entering fails. A
                // failure to create or enter propagates and leaves the remote directory part way
                // down.
                changeDirectory(folder);
            } catch (ClientException ce) {
                try {
                    makeDirectory(folder);
                    changeDirectory(folder);
                } catch (ClientException cex) {
                    throw cex;
                }
            }
        }
        // On success the working directory returns to where it started, so only the folders are
        // left behind.
        changeDirectory(initialDir);
    }

    public synchronized boolean isActive() {
        return session.isActive();
    }

    public synchronized void setActive(boolean active) {
        session.setActive(active);
    }

    public synchronized void setSecure(boolean enabled) {
        session.setSecure(enabled);
    }

    public synchronized boolean isSecure() {
        return session.isSecure();
    }

    // Change the directory to the parent of the present directory
    public synchronized void changeToParent()
            throws ClientException {
        session.changeToParent();
    }

    /**
     * Changes the remote directory to the one passed in.
     *
     * @param remoteDirName the destination path
     */
    public synchronized void changeDirectory(String remoteDirName) throws ClientException {
        // This is the primitive every tree walk here uses to move between remote folders.
        session.changeDirectory(remoteDirName);
    }

    public synchronized String getPwd()
            throws ClientException {
        return session.getPwd();
    }

    public synchronized void setPassword(String password) {
        session.setPassword(password);
    }

    public synchronized String getPassword() {
        return session.getPassword();
    }

    //Retrieve file names listed in current remote working directory
    public synchronized Enumeration listCurrentFiles()
            throws ClientException {
        // Each element is a DirectoryEntry, as the tree walks cast them.
        return listFiles(EMPTY_PATH);
    }

    //Retrieve file names listed in given remote working directory
    public synchronized Enumeration listFiles(String remoteDirName)
            throws ClientException {
        return session.listFiles(remoteDirName).elements();
    }

    /**
     * Unlike downloadMatchingFiles, this keeps directories as well as files when their names pass
     * the filter.
     */
    public synchronized Enumeration listMatchingFiles(String filter) throws ClientException {
        boolean valid = false;
        NameFilter nameFilter = getFilter(filter);
        Vector retval = new Vector();
        Enumeration dirListing = session.listFiles(EMPTY_PATH).elements();
        while (dirListing.hasMoreElements()) {
            DirectoryEntry fe = (DirectoryEntry) dirListing.nextElement();
            valid = nameFilter.accepts(fe.getFilename());
            if (valid)
                retval.add(fe);
        }
        return retval.elements();
    }

    public synchronized String listCurrentAsText()
            throws ClientException {
        return listAsText(EMPTY_PATH);
    }

    public synchronized String listAsText(String remoteDirName)
            throws ClientException {
        return session.listAsText(remoteDirName);
    }

    public synchronized Enumeration listCurrentNames()
            throws ClientException {
        return listNames(EMPTY_PATH);
    }

    public synchronized Enumeration listNames(String remoteDirName)
            throws ClientException {
        // These are bare names, unlike the DirectoryEntry objects of listFiles.
        return session.listNames(remoteDirName).elements();
    }

    public synchronized void setCompression(boolean value)
            throws ClientException {
        session.setCompression(value);

    }

    public synchronized void setAutoReconnect(boolean autoReconnect) {
        session.setAutoReconnect(autoReconnect);
    }

    public synchronized boolean isAutoReconnect() {
        return session.isAutoReconnect();
    }

    public synchronized boolean isConnected() {
        return session.isConnected();
    }

    public synchronized void setHost(String host) {
        session.setHost(host);
    }

    public synchronized String getHost() {
        return session.getHost();
    }

    public synchronized void setImageMode() throws ClientException {
        session.setFileTypeCode(2);
    }

    public synchronized void setAutoTransferMode(boolean enabled) {
        session.setAutoTransferMode(enabled);
    }

    public synchronized void setVerbose(boolean verbose) {
        session.setVerbose(verbose);
    }

    public synchronized boolean isVerbose() {
        return session.isVerbose();
    }

    public synchronized void setBufferSize(int bufferSize) {
        session.setBufferSize(bufferSize);
    }

    public synchronized int getBufferSize() {
        return session.getBufferSize();
    }

    public synchronized void setStatusText(String value) {
        session.setStatusText(value);
    }

    public synchronized String getStatusText() {
        return session.getStatusText();
    }

    public synchronized int getStatusCode() {
        return session.getStatusCode();
    }

    public synchronized void setPort(int port) {
        session.setPort(port);
    }

    public synchronized int getPort() {
        return session.getPort();
    }

    public synchronized int getReplyCode() {
        return session.getReplyCode();
    }

    public synchronized void setLogging(boolean logging) {
        session.setLogging(logging);
    }

    public synchronized boolean isLogging() {
        return session.isLogging();
    }

    public synchronized void setLogStream(PrintStream logStream) {
        session.setLogStream(logStream);
    }

    public synchronized PrintStream getLogStream() {
        return session.getLogStream();
    }

    public synchronized void disconnect() throws ClientException {
        session.disconnect();
    }

    public synchronized void logout()
            throws ClientException {
        session.logout();
    }

    public synchronized void setListingFormat(ListingFormat format) {
        listingFormat = format;
    }

    /**
     * Unsynchronized, it returns the value stored by setListingFormat without reading the session.
     */
    public ListingFormat getListingFormat() {
        return listingFormat;
    }

    /**
     * restartPosition and append reach the session in the order append, restartPosition.
     */
    public synchronized OutputStream openStoreStream(String remoteFilename, long restartPosition, boolean append) throws ClientException {
        return session.openStoreStream(remoteFilename, append, restartPosition);
    }

    public synchronized void prepareTransfer() throws ClientException {
        session.prepareTransfer();
    }

    public synchronized void completeTransfer() {
        session.completeTransfer();
    }


    public boolean hasFeature(String feature)
            throws ClientException {
        // The transfer methods ask this before any checksum comparison.
        return session.hasFeature(feature);
    }

    public Enumeration listRootFiles()
            throws ClientException {
        Vector roots = session.listRoots();
        return roots.elements();
    }

    // Get date last modified for a remote file
    public synchronized Date getFileDate(String filename)
            throws ClientException {
        return session.getFileDate(filename);
    }

    public synchronized void setFileAccessed(String remoteFilename, Date date) throws ClientException {
        session.setFileAccessed(remoteFilename, date);
    }

    public Enumeration listDirectory(String remoteDirectory) throws ClientException {
        return session.getDirectoryListing(remoteDirectory).elements();
    }

    public Enumeration listFilteredDirectory(String remoteDirectory, String filter) throws ClientException {
        return session.listFilesPattern(remoteDirectory, filter).elements();
    }

    public DirectoryEntry getFileInfo(String fileName)
            throws ClientException {
        return session.getFileInfo(fileName);
    }

    /**
     * This resolves path under the local directory and rejects one that canonicalizes outside it
     * with IllegalArgumentException. It then creates missing parent folders and the directory
     * itself.
     */
    public synchronized File getOrCreateLocalDir(String path) {
        File localDirectory = new File(getLocalDir(), path);
        if (!isWithin(getLocalDir(), localDirectory))
            throw new IllegalArgumentException("Local path is outside of the local directory: " + path);
        createLocalDirs(localDirectory);
        if (!localDirectory.exists())
            localDirectory.mkdir();

        return localDirectory;
    }

    public synchronized void connect() throws ClientException {
        session.connect();
    }

    /**
     * On first use without a configured directory, this resolves one from the process and keeps
     * it.
     */
    public synchronized File getLocalDir() {
        if (localDir == null)
            resolveLocalDir();

        return localDir;
    }

    /**
     * The FileLister is itself the Enumeration over the local directory. uploadTree casts its
     * elements to File.
     */
    public synchronized Enumeration listLocalFiles() {
        FileLister fileLister = new FileLister(getLocalDir().toString(),
                EMPTY_PATH, false, true, false);
        return fileLister;
    }

    public void setAccount(String account) {
        session.setAccount(account);
    }

    public String getAccount() {
        return session.getAccount();
    }

    public synchronized String getSystemType() throws ClientException {
        return session.getSystemType();
    }

    public synchronized String uploadUnique(String localPath) throws ClientException {
        return uploadUnique(localPath, true);
    }

    public synchronized String uploadUnique(String localPath, boolean useLocalName) throws ClientException {
        return uploadUnique(new File(localPath), useLocalName);
    }

    public synchronized String uploadUnique(File localFile) throws ClientException {
        return uploadUnique(localFile, true);
    }

    /**
     * With useLocalName false, the remote name passed on is null, leaving naming to the session's
     * sendStream.
     */
    public synchronized String uploadUnique(File localFile, boolean useLocalName) throws ClientException {
        InputStream localInputStream = openInput(localFile);
        if (useLocalName) {
            return uploadUnique(localInputStream, localFile.getName());
        }
        return uploadUnique(localInputStream, null);
    }

    /**
     * The returned string is whatever sendStream reports. The stream is closed here even when
     * sending fails.
     */
    public synchronized String uploadUnique(InputStream localInputStream, String remoteFilename) throws ClientException {
        session.setRemoteFile(remoteFilename);
        try {
            return session.sendStream(localInputStream, remoteFilename);
        } finally {
            closeQuietly(localInputStream);
            session.setRemoteFile(null);
        }
    }

    // Try and get a local directory path
    //
    private void resolveLocalDir() {
        // This locks this object like the synchronized getLocalDir that calls it.
        synchronized (this) {
            String localPath = EMPTY_PATH;

            File file = new File(EMPTY_PATH);
            try {
                // Backslashes become forward slashes. If canonicalization fails, localDir is built
                // from EMPTY_PATH instead.
                localPath =
                        file.getCanonicalPath().replace('\\', '/');
            } catch (IOException ie) {
                // keep the empty path
            }

            localDir = new File(localPath);
        }
    }

    /**
     * This makes every missing ancestor of the given file, but not the file itself. Recursion runs
     * first, so the folders are created from the top down. For example, with only local present, a
     * call on local/a/b/c.txt finds a/b missing and recurses on it. That finds a missing and
     * recurses again, and local exists, so a is made and then a/b.
     */
    private void createLocalDirs(File localFileNeedingDir) {
        String parentPath = localFileNeedingDir.getParent();
        File file = new File(parentPath);

        if (!file.exists()) {
            createLocalDirs(file);
            file.mkdir();
        }
    }

    /**
     * A pattern without text accepts everything. A pattern the factory cannot parse becomes a
     * ClientException.
     */
    private NameFilter getFilter(String pattern) throws ClientException {
        try {
            if (CharsetCodec.hasText(pattern))
                return fileFilterFactory.create(pattern);
            else
                return new AcceptAllFilter();
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * These static helpers give other classes in this package access to the private session and to
     * createRemoteDirs.
     */
    static AbstractClient sessionOf(FtpClient client) {
        return client.session;
    }

    static void createRemoteDirs(FtpClient client, String path) throws ClientException {
        client.createRemoteDirs(path);
    }
}
