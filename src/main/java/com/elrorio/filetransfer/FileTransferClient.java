/*
 * Wraps a ProtocolClient behind the FileTransfer interface: the constructors and setters collect
 * connection settings (host, port, credentials, security mode, key store, proxy, socket timeouts,
 * transfer rule), and open() turns them into a live client through createClient, createConnector
 * and createConnectionConfig. Most remote operations then resolve the caller's name against
 * currentDirectory with resolveRemotePath, delegate to the client, wrap any failure in
 * FileTransferException, and report the outcome to the registered listeners through fireEvent.
 * Single-file transfers ask the TransferRule for a verdict that chooses between a wrapping
 * progress stream and a TransferMonitor. Directory transfers are handed to DirectoryUploader and
 * DirectoryDownloader tasks that stay in fields so pause, resume and the skip methods can reach
 * them. The client field stays null until open() runs, so the remote methods need a successful
 * open() first.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.net.SocketConnector;
import com.elrorio.inet.transfer.DefaultTransferRule;
import com.elrorio.inet.transfer.NullProgressListener;
import com.elrorio.inet.transfer.ProgressListener;
import com.elrorio.inet.transfer.ProtocolClient;
import com.elrorio.inet.transfer.ProtocolClientFactory;
import com.elrorio.inet.transfer.SizeTransferRule;
import com.elrorio.inet.transfer.TransferRule;
import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transport.ConnectionFactory;
import com.elrorio.inet.transport.FileEntry;
import com.elrorio.inet.transport.FileEntryComparator;
import com.elrorio.inet.transport.SslSocketUpgrader;
import com.elrorio.inet.transport.StreamReader;
import com.elrorio.inet.transport.TcpSocketFactory;
import com.elrorio.inet.transport.UserCredentials;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.util.Duration;
import com.elrorio.util.EnumerationIterable;
import com.elrorio.util.FileUtils;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProguardKeep;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Stopwatch;
import com.elrorio.util.ThreadFactories;
import com.elrorio.util.Timeout;
import com.elrorio.util.UnitFormat;
import com.elrorio.util.io.CountingInputStream;
import com.elrorio.io.stream.CountingOutputStream;
import com.elrorio.util.io.RandomAccessFileInput;
import com.elrorio.io.stream.RandomAccessFileOutput;
import com.elrorio.util.logging.Loggers;
import com.elrorio.util.logging.PrintStreamHandler;
import com.elrorio.util.logging.SimpleLogFormatter;
import com.elrorio.util.net.ClientConnection;
import com.elrorio.util.net.ConnectionConfig;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.ssl.SslContextFactory;
import com.elrorio.util.net.tcp.SocketConnection;
import com.elrorio.util.pattern.DefaultPatternCompiler;
import com.elrorio.util.pattern.PatternCompiler;
import com.elrorio.util.pattern.PatternFileFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

@ProguardKeep
public class FileTransferClient implements FileTransfer
{          
    public static final int DEFAULT_PORT = 3000;
    /**
     * Byte count 10485760 = 10 × 1024 × 1024.
     */
    public static final Long MAX_FILE_SIZE = 10485760L; 
    /**
     * Filled in the static initializer with 72 entries, each passed through toXorChars and then
     * decode.
     */
    public static final String[] ENCODED_STRINGS;
    /**
     * Format used by joinRemotePath with String.format, taking the directory prefix as the first
     * argument and the file name as the second.
     */
    private static final String PATH_FORMAT;
    /**
     * MessageFormat pattern used by formatEntry with six arguments: directory mark, name, read
     * mark, write mark, formatted size and last-modified date.
     */
    private static final String ENTRY_FORMAT; 
    /**
     * Serves both as the value currentDirectory holds at the root and as the separator tested by
     * goUp, joinRemotePath and normalizePath, so changing it changes path handling everywhere.
     */
    private static final String EMPTY_PATH = "";
    /**
     * Passed as the local path for stream transfers, which have no local file, and as the path in
     * several transfer events.
     */
    private static final String EMPTY_NAME = "";
    /**
     * Becomes the connect timeout through createConnectionConfig, which reads timeout.toMillis()
     * at each open().
     */
    private static final Duration DEFAULT_TIMEOUT = Duration.ofMinutes(10L);
    /**
     * One instance shared by every client built with the short constructor; resetTransferRule
     * installs a fresh DefaultTransferRule instead of this one.
     */
    private static final TransferRule DEFAULT_RULES = new DefaultTransferRule();
    private static final String DEFAULT_REMOTE_DIRECTORY;
    /**
     * Default for maxConnections, which createClient hands to ProtocolClientFactory.
     */
    private static final int DEFAULT_CONNECTION_COUNT = 16;
    /**
     * 45000 ms, or 45 seconds, used as the default for both the read and the write timeout.
     */
    private static final Timeout DEFAULT_SOCKET_TIMEOUT = Timeout.ofMillis(45000L);
    /**
     * Used as the default for the resumable field and also passed as the last argument to
     * SslContextFactory.createSslContext.
     */
    private static final boolean DEFAULT_ENABLED = true;
    private static final File DEFAULT_LOCAL_DIRECTORY = new File(EMPTY_PATH);
    private static final PatternCompiler PATTERN_COMPILER = new DefaultPatternCompiler();
    /**
     * 100 << 10 = 102400 bytes, the buffer size given to every DownloadProgressStream and
     * UploadProgressStream built here.
     */
    private static final int BUFFER_SIZE = 100 << 10;
    /**
     * Ten-second duration passed to each DirectoryUploader and DirectoryDownloader.
     */
    private static final Duration SHORT_TIMEOUT = Duration.ofSeconds(10L);

    private String host;
    private int port;
    private Duration timeout;
    private String username;
    private String password;
    private SecurityMode securityMode;
    private KeyStore keyStore;
    private String keyStorePassword;
    private String keyPassword;
    /**
     * Holds a small integer code: abort stores 1, refresh stores 2, setDebug stores 0, 1 or 2, and
     * getStatusCode returns it.
     */
    private int transferMode;
    private boolean debug;
    private PrintStream logStream;
    private final Logger logger;
    private Handler logHandler;
    private String charset;
    private Endpoint proxyAddress;
    private String proxyUsername;
    private String proxyPassword;
    private File directory;
    private String currentDirectory;
    /**
     * Volatile so that flushBuffers, run from another thread, is seen by the transferring thread;
     * open() clears it through skipEntry and fireDownloadEvent copies it into each download event.
     */
    private volatile boolean cancelled;    
    /**
     * Created anew by each createClient call as a single-thread executor; reset shuts it down with
     * shutdownNow.
     */
    private ExecutorService executor;
    /**
     * Null until open() has run createClient; the remote methods dereference it without a check,
     * so calling them first ends in a NullPointerException, which most of them wrap as a
     * FileTransferException.
     */
    private ProtocolClient client;
    private String initialDirectory;
    private int maxConnections;
    private Timeout readTimeout;
    private Timeout writeTimeout;
    private boolean resumable;
    private TransferRule transferPolicy;
    private boolean recursive;
    private boolean overwrite;
    private TimeZone timeZone;
    /**
     * The most recent directory tasks; pause, resume, setGroup and setComment act on whatever
     * these hold, and each new directory transfer replaces them.
     */
    private DirectoryUploader uploadTask;
    private DirectoryDownloader downloadTask;
    /**
     * Final, so the set object is fixed at construction; addListener and removeListener change its
     * contents, and duplicate gives the copy a separate HashSet.
     */
    private final Set<FileTransferListener> listeners;

    /**
     * Seven strings filled in the static initializer, used by index for the error and argument
     * messages, the SSL context argument, the executor thread name, the listing regex and the
     * logger name.
     */
    private static final String[] MESSAGES;
    
    /**
     * Assigns every argument to its field with no validation; duplicate uses this to carry a
     * client's full configuration over, and the listeners set is stored as passed, not copied.
     */
    public FileTransferClient(String host, int port, Duration timeout, String username, String password, SecurityMode securityMode, KeyStore keyStore, String keyStorePassword, String keyPassword, int transferMode, boolean debug, PrintStream logStream, Logger logger, Handler logHandler, String charset, Endpoint proxyAddress, String proxyUsername, String proxyPassword, File directory, String currentDirectory, String initialDirectory, int maxConnections, Timeout readTimeout, Timeout writeTimeout, boolean resumable, TransferRule transferPolicy, boolean recursive, boolean overwrite, TimeZone timeZone, Set<FileTransferListener> listeners)
    {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.username = username;
        this.password = password;
        this.securityMode = securityMode;
        this.keyStore = keyStore;
        this.keyStorePassword = keyStorePassword;
        this.keyPassword = keyPassword;
        this.transferMode = transferMode;
        this.debug = debug;
        this.logStream = logStream;
        this.logger = logger;
        this.logHandler = logHandler;
        this.charset = charset;
        this.proxyAddress = proxyAddress;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.directory = directory;
        this.currentDirectory = currentDirectory;
        this.initialDirectory = initialDirectory;
        this.maxConnections = maxConnections;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.resumable = resumable;
        this.transferPolicy = transferPolicy;
        this.recursive = recursive;
        this.overwrite = overwrite;
        this.timeZone = timeZone;
        this.listeners = listeners;
    }

    /**
     * Validates the five required arguments and then applies the defaults; keyStore, the proxy
     * settings, logStream and charset stay null, and currentDirectory stays null until open().
     */
    public FileTransferClient(String host, int port, String username, String password, SecurityMode securityMode)
    {
        // Initialized first because the field is final and must be assigned before any later
        // precondition can throw.
        listeners = CollectionUtils.newLinkedHashSet();
        
        Preconditions.notNull(host);
        this.host = host;
        Preconditions.checkPort(port);
        this.port = port;
        Preconditions.notNull(username);
        this.username = username;
        Preconditions.notNull(password);
        this.password = password;
        Preconditions.notNull(securityMode);
        this.securityMode = securityMode;
        
        // Directory listings, connection limits and timeouts all start from the static defaults,
        // so two clients built this way begin with equal settings.
        timeout = DEFAULT_TIMEOUT;
        directory = DEFAULT_LOCAL_DIRECTORY;
        initialDirectory = DEFAULT_REMOTE_DIRECTORY;
        maxConnections = DEFAULT_CONNECTION_COUNT;
        readTimeout = DEFAULT_SOCKET_TIMEOUT;
        writeTimeout = DEFAULT_SOCKET_TIMEOUT;
        resumable = DEFAULT_ENABLED;
        transferPolicy = DEFAULT_RULES;
        timeZone = TimeZone.getDefault();
        // Logger.getLogger returns the same Logger for the same name, so every client built this
        // way shares one logger, and level or handler changes made through one client affect the
        // others.
        logger = Logger.getLogger(MESSAGES[6]);
    }
    
    /**
     * SecurityMode.NONE makes createConnector pick PlainConnector, so no SSL context or key store
     * is needed.
     */
    public FileTransferClient(String host, int port, String username, String password)
    {
        this(host, port, username, password, SecurityMode.NONE);
    }

    /**
     * Returns the host field, the same value used for the connection endpoint and carried in the
     * connect and disconnect events.
     */
    public String getUsername()
    {
        return host;
    }
    
    /**
     * Assigns the host field after a null check; it takes effect at the next open(), and the proxy
     * tunnel also reads it each time it opens a connection.
     */
    public void setUsername(String host)
    {
        Preconditions.notNull(host);
        
        this.host = host;
    }
    
    public int getPort()
    {
        return port;
    }

    /**
     * Takes effect when open() next builds the endpoint, and also each time the proxy tunnel opens
     * a connection.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    public long getTimeoutMillis()
    {
        return timeout.toMillis();
    }

    /**
     * Stored as a Duration and read by createConnectionConfig at the next open(); an already open
     * client keeps its old timeout.
     */
    public void setTimeoutMillis(long timeout)
    {
        this.timeout = Duration.ofMillis(timeout);
    }

    /**
     * Returns the username field, which createClient places in UserCredentials.
     */
    public String getPassword()
    {
        return username;
    }

    /**
     * Assigns the username field after a null check.
     */
    public void setPassword(String username)
    {
        Preconditions.notNull(username);
        
        this.username = username;
    }

    /**
     * Returns the password field, which createClient places in UserCredentials.
     */
    public String getHostname()
    {
        return password;
    }

    /**
     * Assigns the password field after a null check.
     */
    public void setHostname(String password)
    {
        Preconditions.notNull(password);
        
        this.password = password;
    }

    public int getStatusCode()
    {
        return transferMode;
    }

    /**
     * Only records code 1 in transferMode; nothing here touches the client or a running transfer.
     */
    public void abort()
    {
        transferMode = 1;
    }

    /**
     * Maps the flag to a code stored in transferMode.
     */
    public void setDebug(boolean auto)
    {
        int mode = auto ? 1 : 0;
        
        // When controlFlag is clear the mapping flips, so true yields 0 and false yields 2; when
        // it is set, true yields 1 and false yields 0.
        if (!FileTransferEvent.controlFlag)
            mode = mode == 0 ? 2 : 0;
        
        transferMode = mode;
    }

    /**
     * Records code 2 in transferMode without contacting the server.
     */
    public void refresh()
    {
        transferMode = 2;
    }

    public boolean isPassiveMode()
    {
        return true;
    }

    public void setPassiveMode(boolean passive)
    {        
    }    

    public int getBufferSize()
    {
        return 0;
    }

    public void setBufferSize(int size)
    {        
    }

    public String getKeyPassword() 
    {
        return keyPassword;
    }

    /**
     * Rejects null and stores the value with no other effect.
     */
    public void setKeyPassword(String keyPassword) 
    {
        Preconditions.notNull(keyPassword);
        
        this.keyPassword = keyPassword;
    }

    public SecurityMode getSecurityMode() 
    {
        return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) 
    {
        Preconditions.notNull(securityMode);
        
        this.securityMode = securityMode;
    }

    public KeyStore getKeyStore() 
    {
        return keyStore;
    }

    /**
     * The key store matters only when securityMode is not NONE, where createConnector passes it to
     * SslContextFactory at the next open().
     */
    public void setKeyStore(KeyStore keyStore) 
    {
        Preconditions.notNull(keyStore);
        
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword()
    {
        return keyStorePassword;
    }

    /**
     * Passed with the key store to SslContextFactory when an SSL connector is built.
     */
    public void setKeyStorePassword(String keyStorePassword) 
    {
        Preconditions.notNull(keyStorePassword);
        
        this.keyStorePassword = keyStorePassword;
    }
    
    public long getReadTimeout()
    {
        return readTimeout.toMillis();
    }

    /**
     * Timeout.of wraps the millisecond value; createClient reads readTimeout only at open(), so
     * changing it affects the next connection only.
     */
    public void setReadTimeout(long timeout)
    {
        readTimeout = Timeout.of(timeout);
    }

    public long getWriteTimeout()
    {
        return writeTimeout.toMillis();
    }

    public void setWriteTimeout(long timeout)
    {
        writeTimeout = Timeout.of(timeout);
    }

    /**
     * Reports the resumable setting that createClient passes to ProtocolClientFactory, not the
     * state of the client; isAborted is what asks client.isConnected().
     */
    public boolean isConnected() 
    {
        return resumable;
    }

    public void setResumable(boolean resumable)
    {
        this.resumable = resumable;
    }

    /**
     * The new SizeTransferRule is what uploadAsWithOption, uploadAsWithSize and isSegmentable ask
     * to decide between a progress stream and a TransferMonitor for each transfer.
     */
    public void setTransferRule(Long maxSize, String ... acceptableExtensions)
    {
        transferPolicy = new SizeTransferRule(maxSize, acceptableExtensions);
    }
    
    public void resetTransferRule()
    {
        transferPolicy = new DefaultTransferRule();
    }
    
    public boolean isDebug()
    {
        return debug;
    }
    
    /**
     * Stores the debug flag and sets the logger level to FINEST or OFF; because the logger may be
     * shared, the level applies to every client that uses it.
     */
    public void setAsciiMode(boolean debug)
    {
        this.debug = debug;
        
        // installLogHandler reads the logger level only when it runs, so the handler it installs
        // keeps the level the logger had at that moment.
        Loggers.setLevel(logger, debug ? Level.FINEST : Level.OFF); 
    }
    
    public PrintStream getLogStream()
    {
        return logStream;
    }

    /**
     * Rejects null, stores the stream, then replaces the handler so that log output goes to the
     * new stream.
     */
    public void setLogStream(PrintStream logStream)
    {
        Preconditions.notNull(logStream);
        
        this.logStream = logStream;
        
        // Runs after the assignment because installLogHandler and hasLogHandler read logStream.
        installLogHandler();
    }
        
    public void setEncoding(String charset)
    {
        Preconditions.notNull(charset);
        
        this.charset = charset;
    }
    
    /**
     * Records the proxy endpoint and opens no connection; from the next open(), createClient
     * tunnels through this proxy instead of connecting directly.
     */
    public void connect(String proxyHost, int proxyPort)
    {
        this.proxyAddress = new Endpoint(proxyHost, proxyPort);
    }
    
    /**
     * Validates and assigns one credential at a time, so a null password leaves the new username
     * stored while the old password stays and the call throws.
     */
    public void login(String proxyUsername, String proxyPassword)
    {
        Preconditions.notNull(proxyUsername);  
        
        this.proxyUsername = proxyUsername;
        
        Preconditions.notNull(proxyPassword);
        
        this.proxyPassword = proxyPassword;
    }
    
    public void close() {
    }

    /**
     * Exposes the underlying ProtocolClient, which is null before the first open().
     */
    public Object getContext()
    {
        return client;
    }
    
    /**
     * Because listeners is a Set, adding the same listener twice keeps a single registration and
     * it gets each event once.
     */
    public void addListener(FileTransferListener listener)
    {
        Preconditions.notNull(listener);
        
        listeners.add(listener);
    }
    
    /**
     * Removing a listener that is not registered changes nothing; null is not rejected here.
     */
    public void removeListener(FileTransferListener listener)
    {
        listeners.remove(listener);
    }
    
    public File getLocalDirectory()
    {
        return directory;
    }
    
    /**
     * Validates the new local directory before storing it, with MESSAGES[4] as the error message.
     */
    public void setLocalDirectory(File file)
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        boolean directoryExists = file.exists();
        
        // When controlFlag is clear the path must also be a directory, so an existing plain file
        // is rejected; when it is set, existence alone passes.
        if (!flag)
            directoryExists = !directoryExists ? false : file.isDirectory();
        
        if (!flag)
            directoryExists = directoryExists ? true : false;
        
        Preconditions.checkArguments(directoryExists, MESSAGES[4]);
        
        directory = file;
    }
    
    /**
     * File.listFiles returns null when directory cannot be listed, and Arrays.asList then throws
     * NullPointerException; this overload does not wrap it.
     */
    public Enumeration listLocalFiles()
    {
        File[] files = directory.listFiles();
            
        // The Vector wrapper exists only to give the Enumeration that the interface returns.
        return new Vector<>(Arrays.asList(files)).elements(); 
    }
    
    /**
     * Compiles pattern with the shared DefaultPatternCompiler and lists only matching entries; a
     * bad pattern or an unlistable directory becomes a FileTransferException.
     */
    public Enumeration listLocalFiles(String pattern) throws FileTransferException
    {
        try
        {
            PatternFileFilter filter = new PatternFileFilter(PATTERN_COMPILER.compile(pattern));
            
            return new Vector<>(Arrays.asList(directory.listFiles(filter))).elements(); 
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
    }    
    
    /**
     * Resolves the name under the local directory and falls back to the plain File when
     * FileUtils.resolve throws anything.
     */
    public File getLocalFile(String filename)
    {
        File file = localFile(filename);
        
        try
        {
            return FileUtils.resolve(file);
        }
        catch (Exception e)
        {
            return file;
        }
    }
    
    /**
     * Builds a new client from the current settings and connects it; the connected event fires
     * only after client.connect() returns normally.
     */
    public void open() throws FileTransferException
    {
        // Clears the cancelled flag first, so a flushBuffers from an earlier session does not mark
        // the new one as cancelled.
        skipEntry();
        
        try
        {  
            createClient();
            
            client.connect();
            
            // Each successful open() moves back to the remote root, so a directory chosen earlier
            // is lost.
            currentDirectory = EMPTY_PATH;
            
            // A listener that throws here turns into a FileTransferException although the client
            // is already connected.
            fireEvent(new FileTransferConnectedEvent(this, host));
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
    }
    
    /**
     * Disconnects and shuts down the executor.
     */
    public void reset()
    {
        // With controlFlag clear, a client that isAborted reports as not connected (including one
        // never opened) causes an early return, so the executor is not shut down and no disconnect
        // event fires.
        if (!FileTransferEvent.controlFlag)
        {
            if (!isAborted())
                return;
            
            client.disconnect();
            
            fireEvent(new FileTransferDisconnectedEvent(this, host));
        }
        
        // shutdownNow interrupts whatever the executor is running and drops any queued work.
        executor.shutdownNow();
    }
    
    /**
     * Returns false before the first open(), when client is null; otherwise returns
     * client.isConnected().
     */
    public boolean isAborted()
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        ProtocolClient client = this.client;
        
        if (!flag)
            if (client == null)
                return false;    
        
        boolean connected = client.isConnected();
        
        if (!flag)
            connected = !connected ? false : true;
        
        return connected;
    }
    
    /**
     * Sets the recursive field, which uploadWithModeAndSize passes to each new DirectoryUploader
     * as its second boolean.
     */
    public void setVerbose(boolean recursive)
    {
        this.recursive = recursive;
    }
    
    /**
     * Sets the overwrite field, which setPermissionsWithMask passes to each new
     * DirectoryDownloader.
     */
    public void setResume(boolean overwrite)
    {
        this.overwrite = overwrite;
    }
    
    /**
     * With controlFlag clear, null is replaced by the JVM default time zone, so the field does not
     * become null that way.
     */
    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = !FileTransferEvent.controlFlag ? timeZone != null ? timeZone : TimeZone.getDefault() : timeZone;
    }
    
    public String getCurrentDirectory()
    {
        return currentDirectory;
    }
    
    /**
     * Moves into a remote directory only after the server confirms that the resolved path is one.
     */
    public void changeDirectory(String path) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(path);
            
            FileEntry entry = client.getFileInfo(absolutePath);
            
            if (!FileTransferEvent.controlFlag)
            {
                // A file, not a directory, raises an exception built from MESSAGES[0] and the path
                // as given; the catch below wraps it, and currentDirectory stays unchanged.
                if (!entry.isDirectory())
                    throw new Exception(String.format(MESSAGES[0], path));
                
                // The stored value is the resolved path, so later relative names join onto it.
                currentDirectory = absolutePath;
                
                fireEvent(new FileTransferChangeDirEvent(this, currentDirectory));
            }
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
    }
    
    /**
     * Moves currentDirectory one level up using only string work on the stored path; the server is
     * not asked.
     */
    public void goUp() throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        // The cut point is the last occurrence of the separator; an index above zero means there
        // is a parent to keep.
        int separatorIndex = currentDirectory.lastIndexOf(EMPTY_PATH);
        
        if (!flag)
        {
            if (separatorIndex > 0)
            {
                currentDirectory = currentDirectory.substring(0, separatorIndex);
                
                fireEvent(new FileTransferChangeDirEvent(this, currentDirectory));
                
                if (!flag)
                    return;
            }

            // With no separator past position zero, the path falls back to the root value and a
            // single change event follows.
            currentDirectory = EMPTY_PATH;
        }
        
        // When controlFlag is set this is the only event, and currentDirectory is left as it was.
        fireEvent(new FileTransferChangeDirEvent(this, currentDirectory));
    }
    
    /**
     * Always lists currentDirectory; the argument is used as a regular expression on entry names,
     * not as a path.
     */
    public Enumeration listDirectoryAt(String pathname) throws FileTransferException
    {
        return listRemoteMatching(currentDirectory, pathname);
    }
    
    public Enumeration listDirectory() throws FileTransferException
    {
        // MESSAGES[5] serves as the regular expression here, and getServerResponse and
        // listRecursively use the same one.
        return listDirectoryAt(MESSAGES[5]);
    }
    
    /**
     * Builds text by appending formatEntry's output for each matching entry; nothing is inserted
     * between entries beyond what ENTRY_FORMAT produces.
     */
    public String resolveAbsolutePath(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        Iterable<FileTransferEntry> entries = EnumerationIterable.<FileTransferEntry>wrap(listDirectoryAt(pathname));        
        
        StringBuilder text = new StringBuilder();
            
        for (FileTransferEntry entry : entries)
        {
            text.append(formatEntry(entry));
            
            // With controlFlag set, only the first entry is formatted.
            if (flag)
                break;       
        }
            
        return text.toString();
    }
    
    public String getServerResponse() throws FileTransferException
    {
        return resolveAbsolutePath(MESSAGES[5]);
    }
    
    /**
     * Collects the names of all matching entries in the current directory, files and directories
     * alike.
     */
    public Enumeration listSubdirectories(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        Iterable<FileTransferEntry> entries = EnumerationIterable.<FileTransferEntry>wrap(listDirectoryAt(pathname));
        
        Vector<String> names = new Vector<>();
            
        for (FileTransferEntry entry : entries)
        {
            // With controlFlag set, the loop breaks before adding anything, so the result is
            // empty.
            if (flag)
                break;       
            
            names.add(entry.getName());
        }
            
        return names.elements();
    }
    
    public Enumeration listRecursively() throws FileTransferException
    {
        return listSubdirectories(MESSAGES[5]);
    }
    
    /**
     * Lists the resolved path, sorts the entries, and keeps those whose name fully matches regex.
     */
    public Enumeration listRemoteMatching(String pathname, String regex) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        try
        {
            String absolutePath = resolveRemotePath(pathname);
            
            List<FileEntry> entries = client.list(absolutePath);
            
            // Collections.sort sorts in place, so the list from client.list must allow changes; a
            // fixed list would throw UnsupportedOperationException, which the catch wraps.
            Collections.sort(entries, new FileEntryComparator());
            
            Vector<FileTransferEntry> names = new Vector<>();
            
            for (FileEntry entry : entries)
            {
                // String.matches needs the whole name to match: "a.*" accepts "abc", but "b" does
                // not; an invalid regex throws PatternSyntaxException, which is wrapped.
                if (entry.name.matches(regex))
                    names.add(toEntry(entry));
                
                if (flag)
                    break;
            }
            
            return names.elements();
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
    }
    
    /**
     * Names come from listEntries, so they are the files found by walking the whole tree under
     * pathname.
     */
    public Vector listNames(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        Vector<String> names = new Vector<>();
            
        for (FileTransferEntry entry : listEntries(pathname))
        {
            if (flag)
                return names;
            
            names.add(entry.getName());
             
            if (flag)
                break;
        }
        
        return names;
    }
    
    /**
     * Adds the sizes of every file found by the recursive listing; files of 100 and 250 bytes plus
     * a subdirectory holding 50 give 400.
     */
    public long getFileSize(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        long totalSize = 0;
        
        for (FileTransferEntry entry : listEntries(pathname))
        {
            // The sum is a long, so totals past the int range stay exact.
            totalSize += entry.getSize();
            
            if (flag)
                break;
        }
            
        return totalSize;
    }
    
    /**
     * Returns how many files collectEntries found under pathname.
     */
    public int getPermissions(String pathname) throws FileTransferException
    {
        return listEntries(pathname).size();
    }
    
    public Vector<FileTransferEntry> listEntries(String pathname) throws FileTransferException
    {
        try
        {
            return collectEntries(resolveRemotePath(pathname));
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    /**
     * Returns the entry's size field; the download methods and remoteSizeOrZero call this method
     * to learn the remote length.
     */
    public long getCreationTime(String pathname) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(pathname);
            
            FileEntry entry = client.getFileInfo(absolutePath);
            
            return entry.size;
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    /**
     * FileEntry.lastModified is used as epoch milliseconds for the Date.
     */
    public Date getLastModified(String pathname) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(pathname);
            
            FileEntry entry = client.getFileInfo(absolutePath);
            
            return new Date(entry.lastModified);
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }      
    
    /**
     * A null date throws NullPointerException at getTime, which the catch turns into a
     * FileTransferException.
     */
    public void setLastModified(String pathname, Date date) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(pathname);
            
            // Sends the Date as epoch milliseconds; setCreationTime makes the same call.
            client.setModificationTime(absolutePath, date.getTime());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    public void setCreationTime(String remoteFilename, Date date) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(remoteFilename);
           
            client.setModificationTime(absolutePath, date.getTime());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }        
    }    
    
    /**
     * Reads the local file and the remote file whole into memory and reports whether their bytes
     * are the same; nothing is uploaded.
     */
    public boolean uploadFile(File localFile, String remoteFilename) throws FileTransferException
    {        
        try
        {
            byte[] localBytes = readFileBytes(localFile);
            String absolutePath = resolveRemotePath(remoteFilename);
            
            byte[] remoteBytes = client.readFile(absolutePath);
            
            // Arrays.equals is true only for equal length and equal content, so a remote file that
            // is one byte longer gives false.
            return Arrays.equals(localBytes, remoteBytes);
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    /**
     * Both names are resolved against currentDirectory, so a relative new name stays in the
     * current directory.
     */
    public void renameFile(String remoteFilename, String newFilename) throws FileTransferException
    {
        try
        {            
            String remoteFile = resolveRemotePath(remoteFilename);
            String newFile = resolveRemotePath(newFilename);
            
            client.rename(remoteFile, newFile);
            
            // The event carries the names as the caller gave them, not the resolved paths.
            fireEvent(new FileTransferRenameFileEvent(this, remoteFilename, newFilename, currentDirectory));
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }        
    }    
    
    /**
     * The event carries the unresolved pathname together with the current directory.
     */
    public void makeDirectory(String pathname) throws FileTransferException
    {
        try
        {
            String remoteFilename = resolveRemotePath(pathname);
            
            client.makeDirectory(remoteFilename);
            
            fireEvent(new FileTransferCreateDirEvent(this, pathname, currentDirectory));
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    public void removeDirectory(String remoteDirectory) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(remoteDirectory);
           
            client.makeDirectory(absolutePath);
            
            fireEvent(new FileTransferCreateDirEvent(this, remoteDirectory, currentDirectory));
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    /**
     * Deletes one remote entry non-recursively and fires a file-delete event; a failure arrives
     * wrapped by the FileTransferException constructor.
     */
    public void removeFile(String filename) throws FileTransferException
    {
        deleteEntry(resolveRemotePath(filename), false);
    }
    
    /**
     * Delegates with recursive set to false.
     */
    public void deleteFile(String pathname) throws FileTransferException
    {
        setReadOnly(pathname, false);
    }
    
    /**
     * Passes the recursive flag straight to client.delete and always fires a directory-delete
     * event, whether the target was a file or a directory.
     */
    public void setReadOnly(String remoteDirectory, boolean recursive) throws FileTransferException
    {
        try
        {
            String absolutePath = resolveRemotePath(remoteDirectory);
           
            client.delete(absolutePath, recursive);
            
            fireEvent(new FileTransferDeleteDirEvent(this, remoteDirectory, currentDirectory));
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }        
    }    
    
    /**
     * Deletes every entry of the current directory whose name fully matches pathname as a regex; a
     * first failure stops the loop, leaving later matches in place.
     */
    public void createFile(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        for (FileTransferEntry entry : EnumerationIterable.<FileTransferEntry>wrap(listDirectoryAt(pathname)))
        {
            // Each entry is resolved by its bare name against currentDirectory; deleteEntry
            // deletes non-recursively, and isDirectory only chooses the event type.
            deleteEntry(resolveRemotePath(entry.getName()), entry.isDirectory());
            
            if (flag)
                break;
        }
    }
    
    /**
     * Downloads a remote file from offset zero into a caller's stream, which is left open.
     */
    public void downloadToStream(OutputStream destination, String filename) throws FileTransferException
    {
        try
        {            
            String remoteFile = resolveRemotePath(filename); 
            
            long offset = 0;
            
            long transferSize = getCreationTime(remoteFile);
            
            // The TransferRule verdict on name and size decides how progress is reported and is
            // also passed to client.download.
            boolean resumable = isSegmentable(remoteFile);
            
            // When the verdict is true, progress comes from a DownloadProgressStream around
            // destination; createDownloadMonitor then gives a NullProgressListener, so progress is
            // reported once.
            CountingOutputStream output = new CountingOutputStream(!resumable ? 
                    destination : new DownloadProgressStream(this, destination, filename, currentDirectory, EMPTY_NAME, offset, transferSize, BUFFER_SIZE, null));
            
            // When the verdict is false, destination is used directly and a TransferMonitor
            // reports progress instead.
            ProgressListener monitor = createDownloadMonitor(filename, currentDirectory, EMPTY_NAME, offset, transferSize, resumable);
            
            // The stopwatch starts after the size and rule lookups, so the elapsed time in the
            // event covers only client.download.
            Stopwatch stopwatch = new Stopwatch();
            
            client.download(remoteFile, offset, output, resumable, monitor);
            
            // The reported byte count is what CountingOutputStream saw, which can differ from
            // transferSize.
            fireDownloadEvent(filename, EMPTY_NAME, output.getCount(), stopwatch.elapsed());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);        
        }
    }
    
    public File downloadFile(String filename) throws FileTransferException
    {
        return downloadFileAs(filename, filename);
    }

    /**
     * The first argument names the local file under the local directory, the second the remote
     * file, and writing starts at byte zero.
     */
    public File downloadFileAs(String filename, String remoteFilename) throws FileTransferException
    {
        CountingOutputStream output = null;
        
        try
        {
            String remoteFile = resolveRemotePath(remoteFilename); 
            
            long offset = 0;
            
            long transferSize = getCreationTime(remoteFile);
            
            // The local file is resolved under the current local directory, and its absolute path
            // goes into the progress stream and monitor.
            File localFile = localFile(filename);
            
            boolean resumable = isSegmentable(remoteFile);
    
            output = new CountingOutputStream(!resumable ? 
                    new RandomAccessFileOutput(localFile, offset) 
                    : new DownloadProgressStream(this, new RandomAccessFileOutput(localFile, offset), remoteFilename, currentDirectory, localFile.getAbsolutePath(), offset, transferSize, BUFFER_SIZE, null));
            
            ProgressListener monitor = createDownloadMonitor(remoteFilename, currentDirectory, localFile.getAbsolutePath(), offset, transferSize, resumable);
            
            Stopwatch stopwatch = new Stopwatch();
            
            client.download(remoteFile, offset, output, resumable, monitor);
            
            fireDownloadEvent(remoteFilename, EMPTY_NAME, output.getCount(), stopwatch.elapsed());
            
            return localFile;
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
        finally
        {
            // Runs on success and on failure, so the local file handle is closed before the
            // exception or the returned File reaches the caller.
            Flags.closeQuietly(output);
        }
    }
    
    /**
     * Continues a download into the local file of the same name, starting at offset for both the
     * remote read and the local write.
     */
    public void setFileSize(String filename, long offset) throws FileTransferException
    {
        touchFile(filename, filename, offset);
    }

    /**
     * Downloads from offset, writing at the same offset in the local file, so bytes before offset
     * stay as they are.
     */
    public void touchFile(String filename, String remoteFilename, long offset) throws FileTransferException
    {
        CountingOutputStream output = null;
        
        try
        {
            String remoteFile = resolveRemotePath(remoteFilename); 

            long transferSize = getCreationTime(remoteFile);
            
            File localFile = localFile(filename);
            
            // The rule judges only what remains: a 1000-byte remote file with offset 400 is
            // checked as 600 bytes, while the progress objects still get the full 1000.
            boolean resumable = isSegmentable(remoteFile, offset);

            output = new CountingOutputStream(!resumable ? 
                    new RandomAccessFileOutput(localFile, offset) 
                    : new DownloadProgressStream(this, new RandomAccessFileOutput(localFile, offset), remoteFilename, currentDirectory, localFile.getAbsolutePath(), offset, transferSize, BUFFER_SIZE, null));

            ProgressListener monitor = createDownloadMonitor(remoteFilename, currentDirectory, localFile.getAbsolutePath(), offset, transferSize, resumable);
            
            Stopwatch stopwatch = new Stopwatch();
            
            client.download(remoteFile, offset, output, resumable, monitor);
            
            fireDownloadEvent(remoteFilename, localFile.getAbsolutePath(), output.getCount(), stopwatch.elapsed());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
        finally
        {
            Flags.closeQuietly(output);
        }
    }

    /**
     * Chain ends in setPermissionsWithMask with level 0, recursive false and options 0.
     */
    public void changePermissions(String pathname) throws FileTransferException
    {
        setPermissionBits(pathname, 0, false);
    }    
    
    public void setPermissionBits(String pathname, int level, boolean recursive) throws FileTransferException
    {
        setPermissionsWithMask(pathname, level, recursive, 0);
    }
    
    /**
     * Starts a directory download through a new DirectoryDownloader that also receives the
     * overwrite setting and the short timeout.
     */
    public void setPermissionsWithMask(String pathname, int level, boolean recursive, int options) throws FileTransferException
    {
        // The depth given is level + 1 but never below 1: level 0 gives 1, level 2 gives 3, level
        // -5 gives 1; the task is stored before execute so resume and setComment can reach it.
        downloadTask = new DirectoryDownloader(this, pathname, recursive, overwrite, Math.max(level + 1, 1), SHORT_TIMEOUT, EMPTY_PATH, options);
        
        downloadTask.execute();
    }
    
    /**
     * Downloads each name to the local file of the same name; the first failure stops the loop and
     * propagates.
     */
    public void deleteAll(Enumeration files) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        for (String filename : EnumerationIterable.<String>wrap(files))
        {
            downloadFile(filename);
            
            if (flag)
                break;
        }
    }
    
    /**
     * Downloads each non-directory entry of the current directory whose name fully matches
     * pathname as a regex; directories are skipped, not descended into.
     */
    public void makeLink(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        for (FileTransferEntry entry : EnumerationIterable.<FileTransferEntry>wrap(listDirectoryAt(pathname)))
        {
            if (!entry.isDirectory())
                downloadFile(entry.getName());
            
            if (flag)
                break;
        }
    }
    
    /**
     * Uploads from a caller's stream, which is left open, reporting size as the expected total.
     */
    public void uploadStream(InputStream source, long size, String filename, boolean resumable) throws FileTransferException
    {
        try
        {    
            String remoteFile = resolveRemotePath(filename);
            
            // Resuming starts at the remote file's current size; remoteSizeOrZero gives 0 when
            // that lookup fails, so a file missing on the server is written from the start.
            long offset = !resumable ? 0 : remoteSizeOrZero(remoteFile);
            
            // Fixed false, so the transfer rule is not consulted and createUploadMonitor always
            // gives a TransferMonitor here.
            boolean paging = false;
            
            CountingInputStream input = new CountingInputStream(source);
            
            ProgressListener monitor = createUploadMonitor(filename, currentDirectory, EMPTY_NAME, offset, size, paging);
            
            Stopwatch stopwatch = new Stopwatch();
            
            client.upload(input, remoteFile, offset, paging, monitor);
            
            fireUploadEvent(filename, EMPTY_NAME, input.getCount(), stopwatch.elapsed());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
    }    
    
    /**
     * The expected size is bytes.length, and the bytes are read through a ByteArrayInputStream.
     */
    public void uploadBytes(byte[] bytes, String filename) throws FileTransferException
    {
        uploadBytesWithMode(bytes, filename, false);
    }
    
    public void uploadBytesWithMode(byte[] bytes, String filename, boolean resumable) throws FileTransferException
    {
        uploadStream(new ByteArrayInputStream(bytes), bytes.length, filename, resumable);
    }    
    
    /**
     * Uploads the single given file under its own name from offset zero.
     */
    public void uploadDirectory(File file) throws FileTransferException
    {
        uploadWithOption(file, false);
    }
    
    public void uploadWithOption(File file, boolean resumable) throws FileTransferException
    {
        uploadAsWithOption(file, file.getName(), resumable);
    }

    /**
     * Uploads under a temporary name made of the file name plus suffix, then renames: "data.csv"
     * with ".part" becomes "data.csv.part" and then "data.csv".
     */
    public void uploadNamedFile(String suffix, File file) throws FileTransferException
    {
        String tempName = file.getName() + suffix;
        
        uploadAs(file, tempName);
        
        // Runs only when the upload returned normally, so a failed upload leaves nothing under the
        // final name from this call.
        renameFile(tempName, file.getName());
    }
    
    public void uploadAs(File file, String filename) throws FileTransferException
    {
        uploadAsWithOption(file, filename, false);
    }

    /**
     * Uploads a local file to a remote name, reporting progress through one of two paths chosen by
     * the transfer rule.
     */
    public void uploadAsWithOption(File file, String filename, boolean resumable) throws FileTransferException
    {
        CountingInputStream input = null;
        
        try
        {    
            String remoteFile = resolveRemotePath(filename);
            
            // The parameter matters only here; a resumed upload starts at the remote size, for
            // example 300 when 300 bytes already exist.
            long offset = !resumable ? 0 : remoteSizeOrZero(remoteFile);
            
            long size = file.length();
            
            // From here on the variable holds the rule's verdict, which chooses the stream
            // wrapping, the monitor and the flag given to client.upload.
            resumable = transferPolicy.applies(file.getName(), size);
            
            input = new CountingInputStream(!resumable ? 
                    new RandomAccessFileInput(file, 0l) 
                    : new UploadProgressStream(this, new RandomAccessFileInput(file, 0l), filename, currentDirectory, file.getAbsolutePath(), offset, size, BUFFER_SIZE, null));
            
            ProgressListener monitor = createUploadMonitor(filename, currentDirectory, file.getAbsolutePath(), offset, size, resumable);
            
            Stopwatch stopwatch = new Stopwatch();
            
            client.upload(input, remoteFile, offset, resumable, monitor);
            
            fireUploadEvent(filename, file.getAbsolutePath(), input.getCount(), stopwatch.elapsed());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
        finally
        {
            Flags.closeQuietly(input);
        }
    }

    /**
     * Chain ends in uploadAsWithOption with the local file of that name, the same remote name and
     * resumable false, so this uploads rather than removes.
     */
    public void removeEntry(String filename) throws FileTransferException
    {
        setHidden(filename, false);
    }
    
    public void setHidden(String filename, boolean resumable) throws FileTransferException
    {
        moveFile(filename, filename, resumable);
    }

    /**
     * Takes the file by name from the local directory and uploads it to remoteFilename; the local
     * file itself is not changed here.
     */
    public void moveFile(String filename, String remoteFilename, boolean resumable) throws FileTransferException
    {
        uploadAsWithOption(localFile(filename), remoteFilename, resumable);
    }

    public void copyFile(String filename, String remoteFilename) throws FileTransferException
    {
        moveFile(filename, remoteFilename, false);
    }
    
    /**
     * Uploads the named local file under a server-chosen unique name and returns that name.
     */
    public String readLink(String filename) throws FileTransferException
    {
        return getChecksum(localFile(filename));
    }

    /**
     * Asks the client for an unused name in currentDirectory based on the file's name, uploads
     * under it, and returns it.
     */
    public String getChecksum(File file) throws FileTransferException
    {
        try
        {
            String name = client.getUniqueName(currentDirectory, file.getName());
            
            uploadAs(file, name);
            
            return name;
        }
        catch (IOException e)
        {
            // Exceptions of type IOException are wrapped here; other exceptions that uploadAs
            // throws pass through unchanged.
            throw FileTransferException.wrap(e);
        }
    }
    
    /**
     * Uploads a stream under a server-chosen unique name in the current directory and returns that
     * name; the stream stays open.
     */
    public String uploadStream(InputStream input, String name) throws FileTransferException
    {
        try
        {
            String uniqueName = client.getUniqueName(currentDirectory, name);
            
            // InputStream.available() is only an estimate of the bytes readable without blocking,
            // so the expected total can be lower than what is sent; for a ByteArrayInputStream it
            // is the exact remaining length.
            uploadStream(input, input.available(), uniqueName, false);
            
            return uniqueName;            
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }    
    }    
    
    /**
     * Uploads starting at a remote offset, with the rule and the progress total based on the bytes
     * left after offset.
     */
    public void uploadAsWithSize(File file, String remoteFilename, long offset) throws FileTransferException
    {
        CountingInputStream input = null;
        
        try
        {    
            String remoteFile = resolveRemotePath(remoteFilename);
            
            // A 1000-byte file with offset 400 gives 600; an offset past the file length gives a
            // negative size.
            long size = file.length() - offset;
            
            boolean resumable = transferPolicy.applies(file.getName(), size);
            
            input = new CountingInputStream(!resumable ? 
                    new RandomAccessFileInput(file, 0l) 
                    : new UploadProgressStream(this, new RandomAccessFileInput(file, 0l), file.getName(), currentDirectory, file.getAbsolutePath(), offset, size, BUFFER_SIZE, null));
            
            ProgressListener monitor = createUploadMonitor(file.getName(), currentDirectory, file.getAbsolutePath(), offset, size, resumable); 

            Stopwatch stopwatch = new Stopwatch();
            
            client.upload(input, remoteFile, offset, resumable, monitor);
            
            fireUploadEvent(file.getName(), file.getAbsolutePath(), input.getCount(), stopwatch.elapsed());
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }           
        finally
        {
            Flags.closeQuietly(input);
        }            
    }
    
    public void uploadWithSize(File file, long offset) throws FileTransferException
    {
        uploadAsWithSize(file, file.getName(), offset);
    }

    public void setSize(String filename, long offset) throws FileTransferException
    {
        uploadWithSize(localFile(filename), offset);
    }

    /**
     * Chain ends in uploadWithModeAndSize with remote directory EMPTY_PATH, level 0, recursive
     * false and options 0, so this starts an upload.
     */
    public void deleteLocal(File directory) throws FileTransferException
    {
        uploadToPath(directory, EMPTY_PATH);
    }
    
    public void uploadToPath(File directory, String remoteDirectory) throws FileTransferException
    {
        uploadWithMode(directory, 0, false, remoteDirectory);
    }
    
    public void uploadWithMode(final File directory, int level, boolean recursive, String remoteDirectory) throws FileTransferException
    {
        uploadWithModeAndSize(directory, level, recursive, remoteDirectory, 0);
    }
        
    /**
     * The new DirectoryUploader gets the recursive argument and also the recursive field set by
     * setVerbose; its depth is level + 1, never below 1.
     */
    public void uploadWithModeAndSize(File directory, int level, boolean recursive, String remoteDirectory, int options) throws FileTransferException
    {
        uploadTask = new DirectoryUploader(this, directory, remoteDirectory, recursive, this.recursive, Math.max(level + 1, 1), SHORT_TIMEOUT, options);
        
        uploadTask.execute();
    }
    
    /**
     * Applies removeEntry to each name, so each local file of that name is uploaded; the first
     * failure stops the loop.
     */
    public void deleteEntries(Enumeration files) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        for (String filename : EnumerationIterable.<String>wrap(files))
        {
            removeEntry(filename);
            
            if (flag)
                break;
        }
    }
    
    /**
     * Uploads each non-directory local file matching pattern under its own name; an invalid
     * pattern fails in listLocalFiles before any upload.
     */
    public void setOwner(String pathname) throws FileTransferException
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        for (File file : EnumerationIterable.<File>wrap(listLocalFiles(pathname)))
        {
            if (!file.isDirectory())
                uploadDirectory(file);
            
            if (flag)
                break;
        }
    }
        
    /**
     * Returns the client's raw stream starting at offset; no monitor or listener event is
     * involved, and this method does not close the stream.
     */
    public InputStream openInputStream(String filename, long offset) throws FileTransferException
    {
        try
        {
            String resolvedName = resolveRemotePath(filename);
            
            return client.openInputStream(resolvedName, offset, false);            
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
    }      

    public OutputStream openOutputStream(String filename, long offset, boolean append) throws FileTransferException
    {
        OutputStream outputStream;
        
        try
        {    
            String resolvedName = resolveRemotePath(filename);
            
            outputStream = client.openOutputStream(resolvedName, offset, false);            
        }
        catch (Exception e)
        {
            throw FileTransferException.wrap(e);
        }
        
        return outputStream;
    }      
    
    /**
     * Copies every setting, including currentDirectory and the transfer rule, into a new client
     * that has no ProtocolClient and must be opened on its own.
     */
    public FileTransfer duplicate()
    {
        return new FileTransferClient(host, port, timeout, username, password, securityMode, keyStore, keyStorePassword, keyPassword, transferMode, debug, logStream, logger, logHandler, charset, proxyAddress, proxyUsername, proxyPassword, directory, currentDirectory, initialDirectory, maxConnections, readTimeout, writeTimeout, resumable, transferPolicy, recursive, overwrite, timeZone, new HashSet<>(listeners));
    }
    
    /**
     * Requests cancellation of the current transfer through the client.
     */
    public void flushBuffers()
    {
        // Set before the null check, so canRetry reports true even when no client exists yet.
        cancelled = true;
        
        ProtocolClient client = this.client;
        
        if (!FileTransferEvent.controlFlag)
            if (client == null)
                return;
        
        client.cancel();
    }
    
    /**
     * Reports the cancelled flag, which stays set until the next skipEntry or open().
     */
    public boolean canRetry()
    {
        return cancelled;
    }
    
    /**
     * open() calls this before connecting.
     */
    public void skipEntry()
    {
        cancelled = false;
    }
    
    /**
     * Cancels the last DirectoryUploader and does nothing when none has been started.
     */
    public void pause()
    {
        DirectoryUploader task = uploadTask;
        
        if (!FileTransferEvent.controlFlag)
            if (task == null)
                return;
            
        task.cancel();
    }

    /**
     * Cancels the last DirectoryDownloader and does nothing when none has been started.
     */
    public void resume()
    {
        DirectoryDownloader task = downloadTask;
        
        if (!FileTransferEvent.controlFlag)
            if (task == null)
                return;
        
        task.cancel();
    }

    /**
     * Tells the last upload task to skip the given local file.
     */
    public void setGroup(String localName)
    {
        DirectoryUploader task = uploadTask;
        
        if (!FileTransferEvent.controlFlag)
            if (task == null)
                return;
        
        task.skip(new File(localName));
    }

    /**
     * Tells the last download task to skip the given remote name.
     */
    public void setComment(String filename)
    {
        DirectoryDownloader task = downloadTask;
        
        if (!FileTransferEvent.controlFlag)
            if (task == null)
                return;
        
        task.skip(filename);
    }
    
    /**
     * Returns the initial remote directory that createClient passes to ProtocolClientFactory.
     */
    public String getLocale() 
    {
        return initialDirectory;
    }

    public void setLocale(String initialDirectory) 
    {
        Preconditions.notNull(initialDirectory);
        
        this.initialDirectory = initialDirectory;
    }

    public int getMaxConnections() 
    {
        return maxConnections;
    }

    /**
     * Checked against a lower bound of 0 with MESSAGES[2] as the message; the value reaches the
     * factory only at the next open().
     */
    public void setMaxConnections(int maxConnections) 
    {
        Preconditions.checkLowerBound(maxConnections, 0L, MESSAGES[2]);
        
        this.maxConnections = maxConnections;
    }
    
    /**
     * Builds the executor and a new ProtocolClient from the current fields; open() calls this each
     * time, replacing the previous client and executor references.
     */
    private void createClient() throws Exception
    {
        // With no proxy the plain TCP factory is used; otherwise each connection request runs the
        // lambda below.
        ConnectionFactory connectionFactory = proxyAddress == null ? new TcpSocketFactory(null, null) : request ->
        {
            // The lambda reads host, port and the proxy fields when it runs, not when it is built,
            // so setter calls after open() affect later connections.
            Socket tunnel = SocketConnector.createProxySocket(host, port, (int) request.getTimeout(), proxyAddress.getHost(), proxyAddress.getPort(), proxyUsername, proxyPassword, null);
            
            tunnel.setSoTimeout((int) request.getTimeout());
            
            return new SocketConnection(tunnel);
        };
        
        Connector transport = createConnector();
        
        UserCredentials credentials = new UserCredentials(username, password);
        
        // A single-thread executor whose threads take their name from MESSAGES[3].
        executor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(MESSAGES[3]));
        
        ConnectionConfig config = createConnectionConfig();
        
        client = ProtocolClientFactory.create(connectionFactory, securityMode.value, credentials, transport, initialDirectory, maxConnections, logger, readTimeout, writeTimeout, resumable, config);
    }
    
    /**
     * Chooses the connector from securityMode as it is when open() runs.
     */
    private Connector<ClientConnection<Message>> createConnector() throws Exception
    {
        Connector<ClientConnection<Message>> transport = null;
        
        // Only NONE gives a plain connector; every other mode builds an SSL context.
        if (securityMode == SecurityMode.NONE)
        {
            transport = new PlainConnector(this, null);
        }
        else
        {
            // The SSL context is made from MESSAGES[1], the key store and its password.
            SSLContext context = SslContextFactory.createSslContext(MESSAGES[1], keyStore, keyStorePassword, SslContextFactory.settings, DEFAULT_ENABLED);    
            
            transport = new SslSocketUpgrader(context, null, null);
        }
        
        return transport;
    }
    
    /**
     * The endpoint uses the main host and port even when a proxy is configured, and the timeout
     * comes from the timeout field in milliseconds.
     */
    private ConnectionConfig createConnectionConfig()
    {
        return new ConnectionConfig(new Endpoint(host, port), timeout.toMillis());
    }
    
    /**
     * Relative to the current local directory set by setLocalDirectory.
     */
    private File localFile(String filename)
    {
        return toFile(directory, filename);
    }
    
    private File toFile(File directory, String filename)
    {
        return new File(directory, filename);
    }
    
    private File toFile(String directory, String filename)
    {
        return new File(directory, filename);
    }    
    
    /**
     * Joins the name onto currentDirectory, which is null before the first open().
     */
    private String resolveRemotePath(String filename)
    {
        return joinRemotePath(currentDirectory, filename);
    }
    
    /**
     * Joins prefix and filename unless filename already starts with the separator.
     */
    private String joinRemotePath(String prefix, String filename)
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        // Surrounding whitespace is dropped, so " a.txt " becomes "a.txt"; a null filename throws
        // NullPointerException here.
        filename = filename.trim();
        
        filename = normalizePath(filename);

        // A name that starts with the separator is returned as is when controlFlag is clear,
        // ignoring prefix.
        boolean absolutePath = filename.startsWith(EMPTY_PATH);
        
        if (!flag)
        {
            if (absolutePath)
                return filename;
            
            // The same variable is reused to test whether prefix is the root value, which avoids
            // putting a separator between root and name.
            absolutePath = EMPTY_PATH.equals(prefix);
        }
        
        if (absolutePath)
            return EMPTY_PATH + filename;
        
        // Every other case goes through PATH_FORMAT with prefix first and name second.
        return String.format(PATH_FORMAT, prefix, filename);
    }
    
    // Drops the last character when the path is longer than one character and ends with the separator.
    private String normalizePath(String path) 
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        if (!flag)
        {
            if (path.length() > 1)
                if (!flag)
                    if (path.endsWith(EMPTY_PATH))
                        return path.substring(0, path.length() - 1);
            
            return path;
        }
        
        // With controlFlag set, the path comes back unchanged.
        return path;
    }   
    
    /**
     * Walks the tree under path depth first and returns only files, each carrying its full remote
     * path.
     */
    private Vector<FileTransferEntry> collectEntries(String path) throws Exception
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        // Entries are used in the order client.list returns them, without the sorting done in
        // listRemoteMatching.
        List<FileEntry> entries = client.list(path);
        
        Vector<FileTransferEntry> result = new Vector<>();
        
        for (FileEntry entry : entries)
        {
            String remoteFilename = joinRemotePath(path, entry.name);
            
            boolean directory = entry.isDirectory();
            
            if (!flag)
            {
                // setPath replaces the EMPTY_PATH that toEntry puts in, so callers get the joined
                // remote path.
                if (!directory)
                {
                    FileTransferEntry transferable = toEntry(entry);
                    
                    transferable.setPath(remoteFilename);
                    
                    result.add(transferable);
                }
                else
                {
                    // A directory adds its contents, not itself, and recursion goes as deep as the
                    // tree is nested.
                    result.addAll(collectEntries(remoteFilename));
                }
            }
            
            // With controlFlag set, the first entry is added as is, directory or not, and the loop
            // ends.
            if (flag)
            {
                FileTransferEntry transferable = toEntry(entry);
                
                transferable.setPath(remoteFilename);
                
                result.add(transferable);
            }
            
            if (flag)
                break;
        }
        
        return result;
    }
    
    /**
     * Any failure, for example a remote file that does not exist, becomes 0 so that resumed
     * uploads start at the beginning.
     */
    private long remoteSizeOrZero(String filename)
    {
        try
        {
            return getCreationTime(filename);
        }
        catch (Exception e)
        {
            return 0l;
        }
    }
    
    /**
     * Copies name, type, size, date and access flags; path is left as EMPTY_PATH for callers to
     * set.
     */
    private FileTransferEntry toEntry(FileEntry source)
    {
        return new FileTransferEntry(source.name, EMPTY_PATH, source.isDirectory(), false, source.size, new Date(source.lastModified), source.readable, source.writable);
    }  
    
    /**
     * Renders one entry through ENTRY_FORMAT with 0/1 marks for type, read and write access.
     */
    private String formatEntry(FileTransferEntry entry)
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        int directoryMark = entry.isDirectory() ? 1 : 0;
        
        // With controlFlag clear each mark is inverted: a readable, writable file gives directory
        // mark 1, read mark 0 and write mark 0.
        if (!flag)
            directoryMark = directoryMark != 0 ? 0 : 1;
        
        int readMark = entry.isReadable() ? 1 : 0;
        
        if (!flag)
            readMark = readMark != 0 ? 0 : 1;
        
        int writeMark = entry.isWritable() ? 1 : 0;
        
        if (!flag)
            writeMark = writeMark != 0 ? 0 : 1;
        
        // The size goes through UnitFormat before formatting, and the date is passed as a Date.
        return MessageFormat.format(ENTRY_FORMAT, directoryMark, entry.getName(), readMark, writeMark, UnitFormat.format(entry.getSize()), entry.getLastModified()); 
    }
        
    /**
     * Deletes non-recursively; directory only chooses between a file-delete and a directory-delete
     * event.
     */
    private void deleteEntry(String pathname, boolean directory) throws FileTransferException
    {
        try
        {
            // A non-empty directory is passed with recursive false, so what happens then is up to
            // client.delete.
            client.delete(pathname, false);
            
            fireEvent(!directory ? new FileTransferDeleteFileEvent(this, pathname, currentDirectory) : new FileTransferDeleteDirEvent(this, pathname, currentDirectory));
        }
        catch (Exception e)
        {
            throw new FileTransferException(e);
        }        
    }
    
    /**
     * Reads the whole file from position zero into memory through StreamReader.readAll.
     */
    private byte[] readFileBytes(File file) throws Exception
    {
        InputStream source = new RandomAccessFileInput(file, 0l);
        
        return StreamReader.readAll(source);
    }
    
    /**
     * The callers pass the same flag that decided whether a progress stream wraps the data, so
     * exactly one source reports progress; 0 marks an upload.
     */
    private ProgressListener createUploadMonitor(String filename, String directory, String absolutePath, long offset, long size, boolean resumable)
    {
        return !resumable ? new TransferMonitor(this, filename, directory, absolutePath, 0, offset, size) : new NullProgressListener();
    }    
    
    /**
     * Same pairing as for uploads, with 1 marking a download.
     */
    private ProgressListener createDownloadMonitor(String filename, String directory, String absolutePath, long offset, long size, boolean resumable)
    {
        return !resumable ? new TransferMonitor(this, filename, directory, absolutePath, 1, offset, size) : new NullProgressListener();
    }    
    
    /**
     * Download events carry the cancelled flag as it is when the transfer returns; upload events
     * do not.
     */
    private void fireDownloadEvent(String filename, String absolutePath, long bytesTransferred, long transferTime)
    {
        fireEvent(new FileTransferDownloadEvent(this, filename, currentDirectory, absolutePath, bytesTransferred, transferTime, cancelled));        
    }
    
    private void fireUploadEvent(String filename, String absolutePath, long bytesTransferred, long transferTime)
    {
        fireEvent(new FileTransferUploadEvent(this, filename, currentDirectory, absolutePath, bytesTransferred, transferTime));
    }    
    
    /**
     * Delivers the event on the calling thread to each listener in the set's iteration order; an
     * exception from a listener stops delivery and goes to the caller.
     */
    private void fireEvent(FileTransferEvent event)
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        // The set is iterated directly, so a listener that adds or removes listeners from inside
        // its callback can cause a ConcurrentModificationException.
        for (FileTransferListener listener : listeners)
        {
            event.accept(listener);
            
            if (flag)
                break;
        }
    }
    
    /**
     * Costs one extra server round trip for the file info; the rule sees the remote name and the
     * bytes left, for example 5000 - 2000 = 3000.
     */
    private boolean isSegmentable(String filename, long offset) throws Exception
    {
        FileEntry info = client.getFileInfo(filename);
        
        // The name comes from the server's FileEntry, not from the caller's path.
        return transferPolicy.applies(info.name, info.size - offset);
    }
    
    private boolean isSegmentable(String filename) throws Exception
    {
        return isSegmentable(filename, 0l);
    }
    
    /**
     * Replaces this client's log handler with one that writes to logStream.
     */
    private void installLogHandler()
    {        
        boolean flag = FileTransferEvent.controlFlag;
        
        // The old handler is closed and detached first, so it stops writing before the new one is
        // added.
        removeLogHandler();
        
        if (!flag)
        {
            // With controlFlag clear, a handler already writing to this same stream means none is
            // added.
            if (hasLogHandler())
                return;
        
            logHandler = new PrintStreamHandler(logStream, new SimpleLogFormatter());
        }
        
        Level level = logger.getLevel();
        
        // A null logger level, meaning the level is inherited, gives the handler OFF.
        logHandler.setLevel(!flag ? level != null ? level : Level.OFF : level);
        
        logger.addHandler(logHandler);
    }
    
    /**
     * Does nothing when no handler has been installed.
     */
    private void removeLogHandler()
    {
        if (!FileTransferEvent.controlFlag)
            if (logHandler == null)
                return;
        
        logHandler.close();
        
        logger.removeHandler(logHandler);        
    }
    
    /**
     * Looks for a PrintStreamHandler on the logger whose stream is this client's logStream.
     */
    private boolean hasLogHandler()
    {
        boolean flag = FileTransferEvent.controlFlag;
        
        for (Handler handler : logger.getHandlers())
        {
            if (!flag)
            {
                boolean sameStream = handler instanceof PrintStreamHandler;
                
                if (flag)
                    return sameStream;
                
                // The stream is compared by identity, so a different PrintStream on the same
                // target does not count.
                if (sameStream)
                    if (((PrintStreamHandler) handler).getStream() == logStream)
                        return true;
            }
            
            if (flag)
                break;
        }
        
        return false;
    }
    
    /**
     * Lets code in this package fire an event through a given client's listener set.
     */
    static void dispatchEvent(FileTransferClient client, FileTransferEvent event)
    {
        client.fireEvent(event);
    }
            
    // String constants are stored scrambled; these two helpers restore them.
    private static char[] toXorChars(String source)
    {
        // A one-character string gets its single character XORed with a fixed constant; longer
        // strings keep their characters for decode.
        int xor = source.length() == 1 ? 't' : 0;
        
        char[] value = source.toCharArray();
        
        // With controlFlag clear and no constant chosen, the array is returned untouched.
        if (!FileTransferEvent.controlFlag)
            if (xor == 0)
                return value;
        
        value[0] = (char) (value[0] ^ xor);
        
        return value;
    }
    
    /**
     * XORs each character in place with a key that repeats every five positions, so index 7 uses
     * the same key as index 2.
     */
    private static String decode(char[] xor)
    {
        for (int i = 0, n = xor.length; i < n; i++)
            xor[i] = (char) (xor[i] ^ switch (i % 5) {
                case 0 -> '?';
                case 1 -> 'k';
                case 2 -> 'a';
                case 3 -> ' ';
                default -> 't';
            });

        // Interning makes equal results share one String instance.
        return new String(xor).intern();
    }
    
    static
    {
        // These initializers run before any constructor, so the format strings and MESSAGES are
        // ready when the short constructor looks up its logger.
        PATH_FORMAT = decode(toXorChars(""));
        ENTRY_FORMAT = decode(toXorChars(""));
        MESSAGES = new String[] {            
                decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), 
                decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))
        };
        
        // Seventy-two entries, indexed 0 through 71.
        ENCODED_STRINGS = new String[] {
            /*  0 */ decode(toXorChars("")),
            /*  1 */ decode(toXorChars("")),
            /*  2 */ decode(toXorChars("")),
            /*  3 */ decode(toXorChars("")),
            /*  4 */ decode(toXorChars("")),
            /*  5 */ decode(toXorChars("")),
            /*  6 */ decode(toXorChars("")),
            /*  7 */ decode(toXorChars("")),
            /*  8 */ decode(toXorChars("")),
            /*  9 */ decode(toXorChars("")),
            /* 10 */ decode(toXorChars("")),
            /* 11 */ decode(toXorChars("")),
            /* 12 */ decode(toXorChars("")),
            /* 13 */ decode(toXorChars("")),
            /* 14 */ decode(toXorChars("")),
            /* 15 */ decode(toXorChars("")),
            /* 16 */ decode(toXorChars("")),
            /* 17 */ decode(toXorChars("")),
            /* 18 */ decode(toXorChars("")),
            /* 19 */ decode(toXorChars("")),
            /* 20 */ decode(toXorChars("")),
            /* 21 */ decode(toXorChars("")),
            /* 22 */ decode(toXorChars("")),
            /* 23 */ decode(toXorChars("")),
            /* 24 */ decode(toXorChars("")),
            /* 25 */ decode(toXorChars("")),
            /* 26 */ decode(toXorChars("")),
            /* 27 */ decode(toXorChars("")),
            /* 28 */ decode(toXorChars("")),
            /* 29 */ decode(toXorChars("")),
            /* 30 */ decode(toXorChars("")),
            /* 31 */ decode(toXorChars("")),
            /* 32 */ decode(toXorChars("")),
            /* 33 */ decode(toXorChars("")),
            /* 34 */ decode(toXorChars("")),
            /* 35 */ decode(toXorChars("")),
            /* 36 */ decode(toXorChars("")),
            /* 37 */ decode(toXorChars("")),
            /* 38 */ decode(toXorChars("")),
            /* 39 */ decode(toXorChars("")),
            /* 40 */ decode(toXorChars("")),
            /* 41 */ decode(toXorChars("")),
            /* 42 */ decode(toXorChars("")),
            /* 43 */ decode(toXorChars("")),
            /* 44 */ decode(toXorChars("")),
            /* 45 */ decode(toXorChars("")),
            /* 46 */ decode(toXorChars("")),
            /* 47 */ decode(toXorChars("")),
            /* 48 */ decode(toXorChars("")),
            /* 49 */ decode(toXorChars("")),
            /* 50 */ decode(toXorChars("")),
            /* 51 */ decode(toXorChars("")),
            /* 52 */ decode(toXorChars("")),
            /* 53 */ decode(toXorChars("")),
            /* 54 */ decode(toXorChars("")),
            /* 55 */ decode(toXorChars("")),
            /* 56 */ decode(toXorChars("")),
            /* 57 */ decode(toXorChars("")),
            /* 58 */ decode(toXorChars("")),
            /* 59 */ decode(toXorChars("")),
            /* 60 */ decode(toXorChars("")),
            /* 61 */ decode(toXorChars("")),
            /* 62 */ decode(toXorChars("")),
            /* 63 */ decode(toXorChars("")),
            /* 64 */ decode(toXorChars("")),
            /* 65 */ decode(toXorChars("")),
            /* 66 */ decode(toXorChars("")),
            /* 67 */ decode(toXorChars("")),
            /* 68 */ decode(toXorChars("")),
            /* 69 */ decode(toXorChars("")),
            /* 70 */ decode(toXorChars("")),
            /* 71 */ decode(toXorChars("")),
        };      
        
        // Assigned last in the static block; the short constructor reads it for initialDirectory.
        DEFAULT_REMOTE_DIRECTORY = decode(toXorChars(""));        
    } 
}
