/*
 * Holds the settings and session state shared by a family of file-transfer clients, and declares
 * as abstract methods what each subclass must supply: connecting, logging in, moving streams, and
 * managing remote files and directories. A few operations are built here on top of those abstract
 * ones: login() uses the stored credentials, issueCommand pairs sendCommand with getLastResponse,
 * and listAsText and deleteRecursive walk the result of listFiles. Listeners are visitors, and
 * dispatch hands each one to a Node's accept, which picks the matching visit method. Many
 * accessors are synchronized on the instance, while the abort and started flags are volatile and
 * are set without the lock.
 */
package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public abstract class AbstractClient {
  /**
   * Replaced as a whole by addListener and removeListener rather than edited in place; dispatch
   * and hasListeners read whichever Vector is current.
   */
  private Vector listeners = new Vector();

  protected FtpClient owner = null;

  /**
   * Starts at DEFAULT_TIMEOUT; setTimeout stores negative values as zero.
   */
  protected int timeout = DEFAULT_TIMEOUT;

  protected boolean keepAlive = DEFAULT_FLAG;

  /**
   * Starts at NO_VALUE (-1); in this class only the getter and setter touch it.
   */
  protected int retryCount = NO_VALUE;

  protected int bufferSize = BUFFER_SIZE;

  protected String host = null;

  protected String user = null;

  protected String password = null;

  protected String account = null;

  protected String localFile = null;

  protected String remoteFile = null;

  /**
   * Volatile because abort() writes it without taking the instance lock; nothing in this class
   * sets it back to false.
   */
  protected volatile boolean aborted = false;

  protected int mode = 0;

  protected String remoteDirectory = null;

  protected String localDirectory = null;

  protected String banner = null;

  protected String lastReply = null;

  /**
   * Volatile for the same reason: start() and stop() are not synchronized.
   */
  protected volatile boolean started = false;

  protected String sessionId = null;

  protected String hostKey = null;

  protected boolean logging = false;

  /**
   * Where logMessage prints; defaults to standard output.
   */
  protected PrintStream logStream = System.out;

  protected boolean verbose = false;

  /**
   * Null or empty means createReader and createWriter fall back to the platform default encoding.
   */
  protected String charset = null;

  protected String statusMessage = null;

  protected boolean secure = false;

  /**
   * 1000 * 30 = 30 000, the starting value of timeout.
   */
  protected static final int DEFAULT_TIMEOUT = 1000 * 30;

  private static final int DEFAULT_SOCKS_PORT = 1080;

  private static final String DEFAULT_PROXY_TYPE = decode("", 58, 111, 84, 1, 12);

  protected String proxyUser = null;

  protected String proxyPassword = null;

  protected String proxyHost = null;

  /**
   * Starts at DEFAULT_SOCKS_PORT (1080), the same value resetProxy restores.
   */
  protected int proxyPort = DEFAULT_SOCKS_PORT;

  protected String proxyType = DEFAULT_PROXY_TYPE;

  /**
   * Lookup table by index: 0 prefixes the setBufferSize error, 1 is a directory name
   * deleteRecursive skips, 2 and 3 are the replacement line and prefix used by logMessage, 4
   * follows each line in listAsText, and 5 is the initial time-zone ID.
   */
  private static final String[] MESSAGES = new String[] {
    decode("", 58, 111, 84, 1, 12),
    decode("", 58, 111, 84, 1, 12),
    decode("", 58, 111, 84, 1, 12),
    decode("", 58, 111, 84, 1, 12),
    decode("", 58, 111, 84, 1, 12),
    decode("", 58, 111, 84, 1, 12)
  };

  protected static final int DEFAULT_FTP_PORT = 21;

  protected static final int DEFAULT_SSH_PORT = 22;

  /**
   * 8 * 1024 = 8192, the initial bufferSize.
   */
  private static final int BUFFER_SIZE = 8 * 1024;

  private static final int NO_VALUE = -1;

  protected static final boolean DEFAULT_FLAG = false;

  private boolean passiveMode = DEFAULT_FLAG;

  private boolean timestampsEnabled = DEFAULT_FLAG;

  private boolean uploadTimestampsEnabled = DEFAULT_FLAG;

  /**
   * Looked up once from MESSAGES[5] when the instance is built; setTimeZone may later replace it,
   * including with null.
   */
  private TimeZone timeZone = TimeZone.getTimeZone(MESSAGES[5]);

  /**
   * Rejects null, so this setter can never clear an owner that is already set.
   */
  public synchronized void setOwner(FtpClient owner) {
    if (owner == null) {
      throw new NullPointerException();
    }
    this.owner = owner;
  }

  public synchronized void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  public synchronized TimeZone getTimeZone() {
    return timeZone;
  }

  public synchronized void setTimestampsEnabled(boolean timestampsEnabled) {
    this.timestampsEnabled = timestampsEnabled;
  }

  public synchronized boolean isTimestampsEnabled() {
    return timestampsEnabled;
  }

  public synchronized void setUploadTimestampsEnabled(boolean enabled) {
    this.uploadTimestampsEnabled = enabled;
  }

  public synchronized boolean isUploadTimestampsEnabled() {
    return uploadTimestampsEnabled;
  }

  public synchronized boolean isPassiveMode() {
    return passiveMode;
  }

  public synchronized void setPassiveMode(boolean passiveMode) {
    this.passiveMode = passiveMode;
  }

  public synchronized void setSecure(boolean secure) {
    this.secure = secure;
  }

  public synchronized boolean isSecure() {
    return secure;
  }

  public synchronized String getHost() {
    return host;
  }

  public synchronized String getBanner() {
    return banner;
  }

  public synchronized void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public synchronized boolean isVerbose() {
    return verbose;
  }

  public synchronized void setHost(String host) {
    this.host = host;
  }

  public synchronized void setBanner(String banner) {
    this.banner = banner;
  }

  public synchronized int getMode() {
    return mode;
  }

  public synchronized void setMode(int mode) {
    this.mode = mode;
  }

  public synchronized String getRemoteDirectory() {
    return remoteDirectory;
  }

  public synchronized void setRemoteDirectory(String remoteDirectory) {
    this.remoteDirectory = remoteDirectory;
  }

  public abstract void setCompression(boolean compression);

  public abstract boolean isAuthenticated();

  public abstract void setAutoReconnect(boolean autoReconnect);

  public abstract boolean isAutoReconnect();

  public synchronized String getLocalDirectory() {
    return localDirectory;
  }

  public synchronized void setLocalDirectory(String localDirectory) {
    this.localDirectory = localDirectory;
  }

  public synchronized int getTimeout() {
    return timeout;
  }

  /**
   * Values of zero or less are stored as 0; for example setTimeout(-5) leaves timeout at 0.
   */
  public synchronized void setTimeout(int timeout) {
    if (timeout <= 0) {
      timeout = 0;
    }
    this.timeout = timeout;
  }

  public synchronized void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public synchronized int getRetryCount() {
    return retryCount;
  }

  public synchronized void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  public synchronized boolean isKeepAlive(boolean visible) {
    return keepAlive;
  }

  public synchronized String getStatusText() {
    return getStatusMessage();
  }

  public synchronized void setStatusText(String statusMessage) {
    setStatusMessage(statusMessage);
  }

  public abstract void setBinaryMode(boolean binaryMode);

  public abstract boolean isBinaryMode();

  public boolean isStarted() {
    return started;
  }

  public void start() {
    started = true;
  }

  public void stop() {
    started = false;
  }

  public abstract void connect() throws ClientException;

  public abstract void setPort(int port);

  public abstract int getPort();

  public abstract void setSecureData(boolean secureData);

  public abstract boolean isSecureData();

  public abstract int getReplyCode();

  public abstract int getStatusCode();

  public abstract void setReadTimeout(int timeout);

  public abstract void setWriteTimeout(int timeout);

  public abstract int getReadTimeout();

  public abstract int getWriteTimeout();

  public abstract int getConnectTimeout();

  public abstract void setRecursive(boolean recursive) throws ClientException;

  public abstract void disconnect() throws ClientException;

  public abstract void login(String username, String password)
    throws ClientException;

  /**
   * Logs in with the user and password set on this client.
   *
   * @throws ClientException if the server refuses them
   */
  public void login() throws ClientException {
    // Passes whatever setUser and setPassword last stored, null included, to the subclass's
    // two-argument login.
    login(getUser(), getPassword());
  }

  public abstract boolean isConnected();

  /**
   * Asks the transfer in progress, and the directory loops of the caller,
   * to stop.
   */
  public void abort() {
    aborted = true;
  }

  public boolean isAborted() {
    return aborted;
  }

  public synchronized void setLocalFile(String localFile) {
    this.localFile = localFile;
  }

  public synchronized void setRemoteFile(String remoteFile) {
    this.remoteFile = remoteFile;
  }

  public abstract void logout();

  public abstract boolean isLoggedIn();

  public abstract String getFileContent(String remoteFile)
    throws ClientException;

  public abstract String getFileName(String remoteFile)
    throws ClientException;

  public abstract boolean hasFeature(String feature);

  public abstract String storeStream(InputStream inputStream, String remoteFile,
                                     boolean overwrite, long restartPosition, long totalSize,
                                     boolean unique) throws ClientException;

  public abstract void retrieveStream(OutputStream out, String remoteFile,
                                      long restartPosition) throws ClientException;

  public abstract InputStream openRetrieveStream(String remoteFile,
    long restartPosition) throws ClientException;

  public abstract OutputStream openStoreStream(String remoteFile,
    boolean append, long restartPosition) throws ClientException;

  public abstract String sendStream(InputStream inputStream, String remoteFile)
    throws ClientException;

  public abstract long getFileSize(String remoteFile) throws ClientException;

  public abstract Date getFileDate(String remoteFile) throws ClientException;

  public abstract void setFileDate(String remoteFile, Date date)
    throws ClientException;

  public abstract void setFileModified(String remoteFile, Date date)
    throws ClientException;

  public abstract void setFileAccessed(String remoteFile, Date date)
    throws ClientException;

  public abstract void deleteFile(String remoteFile) throws ClientException;

  public abstract void renameFile(String fromFile, String toFile)
    throws ClientException;

  public abstract Vector listFiles(String remoteDirectory)
    throws ClientException;

  public abstract Vector listNames(String remoteDirectory)
    throws ClientException;

  public abstract String getPwd() throws ClientException;

  public abstract void changeDirectory(String remoteDirectory)
    throws ClientException;

  public abstract void changeToParent() throws ClientException;

  public abstract void removeDirectory(String remoteDirectory)
    throws ClientException;

  public abstract void deleteDirectory(String remoteDirectory,
    boolean recursive) throws ClientException;

  public abstract void makeDirectory(String remoteDirectory)
    throws ClientException;

  /**
   * Builds text from listFiles, using each entry's toString followed by MESSAGES[4], the last
   * entry included; entries a and b give a, separator, b, separator. An empty listing gives an
   * empty string. listFiles runs while this client's lock is held.
   */
  public synchronized String listAsText(String remoteDirectory)
    throws ClientException {
    StringBuffer sb = new StringBuffer();
    final Vector vector = listFiles(remoteDirectory);
    for (int i = 0; i < vector.size(); i++) {
      final Object object = vector.elementAt(i);
      sb.append(object.toString()).append(MESSAGES[4]);
    }
    return sb.toString();
  }

  public abstract DirectoryEntry getFileInfo(String remoteFile)
    throws ClientException;

  public abstract Vector getDirectoryListing(String directory)
    throws ClientException;

  public abstract Vector listFilesPattern(String mask, String extraOptions)
    throws ClientException;

  public abstract Vector listRoots() throws ClientException;

  public abstract String getSystemType() throws ClientException;

  public abstract String getWelcomeMessage() throws ClientException;

  public abstract int getFileTypeCode();

  public abstract void setFileTypeCode(int fileTypeCode) throws ClientException;

  public abstract boolean isAnonymous();

  public abstract void setUtf8Enabled(boolean enabled);

  public abstract boolean isUtf8Enabled();

  public abstract void setAutoTransferMode(boolean enabled);

  public abstract void sendCommand(String command) throws ClientException;

  /**
   * Sends a command and returns the text of the server's reply.
   *
   * @param command the command line
   * @return the reply text
   * @throws ClientException if the server refuses the command
   */
  public String issueCommand(String command) throws ClientException {
    // The result is whatever getLastResponse reports once sendCommand has returned; if sendCommand
    // throws, no reply text is read.
    sendCommand(command);
    return getLastResponse();
  }

  /**
   * Readies the session for a transfer whose stream the caller opens.
   *
   * @throws ClientException if the session cannot be readied
   */
  public abstract void prepareTransfer() throws ClientException;

  /**
   * Reads the server's answer to a transfer whose stream the caller closed.
   */
  public abstract void completeTransfer();

  public abstract String getLastResponse();

  public abstract void setActive(boolean active);

  public abstract boolean isActive();

  public abstract int getDataPort();

  public synchronized int getBufferSize() {
    return bufferSize;
  }

  public synchronized void setBufferSize(int bufferSize) {
    if (bufferSize <= 0) {
      // Zero or negative sizes are refused; for example 0 throws with MESSAGES[0] followed by 0.
      throw new IllegalArgumentException(MESSAGES[0] + bufferSize);
    }
    this.bufferSize = bufferSize;
  }

  public synchronized boolean isLogging() {
    return logging;
  }

  public synchronized void setLogging(boolean logging) {
    this.logging = logging;
  }

  public synchronized PrintStream getLogStream() {
    return logStream;
  }

  public synchronized void setLogStream(PrintStream logStream) {
    this.logStream = logStream;
  }

  public void addListener(FactVisitor l) {
    // Copy-on-write: the change is made on a clone that is then installed under the lock, so a
    // Vector returned earlier by getListeners is not altered by later adds or removes.
    final Vector tmp = (Vector) listeners.clone();
    // No duplicate check, so a listener added twice receives each node twice.
    tmp.addElement(l);
    synchronized (this) {
      listeners = tmp;
    }
  }

  public void removeListener(FactVisitor l) {
    final Vector tmp = (Vector) listeners.clone();
    // removeElement drops only the first matching entry, so a listener added twice must be removed
    // twice.
    tmp.removeElement(l);
    synchronized (this) {
      listeners = tmp;
    }
  }

  /**
   * Returns the current Vector itself, not a copy; setListeners likewise installs the caller's
   * Vector directly, so the caller's later edits to it are seen by dispatch.
   */
  public synchronized Vector getListeners() {
    return listeners;
  }

  public synchronized void setListeners(Vector listeners) {
    this.listeners = listeners;
  }

  public synchronized void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public synchronized void setHostKey(String hostKey) {
    this.hostKey = hostKey;
  }

  protected synchronized void dispatch(Node node) {
    // Double dispatch: each listener is passed to node.accept, which calls the visit method for
    // that node's type; the node classes here return early for a null listener.
    final Iterator it = listeners.iterator();
    while (it.hasNext()) {
      final FactVisitor listener = (FactVisitor) it.next();
      node.accept(listener);
    }
  }

  protected synchronized boolean hasListeners() {
    return listeners.size() > 0;
  }

  protected synchronized InputStreamReader createReader(
    InputStream inputStream) throws ClientException {
    InputStreamReader reader;
    try {
      // A null or empty charset selects the platform default; any other name is handed to the JVM
      // as is.
      if (charset == null || charset.length() <= 0) {
        reader = new InputStreamReader(inputStream);
      } else {
        reader = new InputStreamReader(inputStream, charset);
      }
    } catch (Exception e) {
      // Any exception, an unknown charset name included, is rethrown as ClientException with the
      // same message and the original as its cause.
      throw new ClientException(e.getMessage(), e);
    }
    return reader;
  }

  protected synchronized OutputStreamWriter createWriter(
      OutputStream outputStream) throws ClientException {
    OutputStreamWriter writer;
    try {
      if (charset == null || charset.length() <= 0) {
        writer = new OutputStreamWriter(outputStream);
      } else {
        writer = new OutputStreamWriter(outputStream, charset);
      }
    } catch (UnsupportedEncodingException e) {
      throw new ClientException(e.getMessage(), e);
    }
    return writer;
  }

  protected synchronized void logMessage(String str) {
    // Nothing is printed while logging is off, and null or whitespace-only lines are dropped.
    if (logging == false || str == null) {
      return;
    }
    if (str.trim().length() == 0) {
      return;
    }
    // lines with this prefix are logged as a fixed replacement line only
    if (str.startsWith(MESSAGES[3])) {
      logStream.println(MESSAGES[2]);
      return;
    }
    logStream.println(str);
  }

  protected void skipBytes(InputStream inputStream, long count)
    throws ClientException {
    try {
      // skipNBytes skips exactly count bytes, or throws EOFException, an IOException, if the
      // stream ends first; a count of zero or less skips nothing. Any IOException becomes a
      // ClientException.
      inputStream.skipNBytes(count);
    } catch (IOException e) {
      throw new ClientException(e.getMessage(), e);
    }
  }

  protected synchronized void deleteRecursive(String remoteDirectory)
    throws ClientException {
    // The starting directory is saved so it can be restored once the contents are gone; if any
    // step below throws, that restore is not reached and the session stays in the changed
    // directory.
    String currentDir = this.getPwd();
    this.changeDirectory(remoteDirectory);
    // Lists the current directory, which is now remoteDirectory, so every name below is relative
    // to it.
    final Vector entries = this.listFiles("");
    for (int i = 0; i < entries.size(); i++) {
      DirectoryEntry entry = (DirectoryEntry) entries.elementAt(i);
      String name = entry.getFilename();
      boolean isDir = entry.isDirectory();
      if (!isDir) {
        this.deleteFile(name);
      } else if (name.equals("")) {
        // do nothing
      } else if (name.equals(MESSAGES[1])) {
        // do nothing
      } else {
        // Subdirectories go to the subclass's deleteDirectory with recursive set to true.
        deleteDirectory(name, true);
      }
    }
    // Back in the saved directory, remoteDirectory resolves just as it did for the first
    // changeDirectory.
    this.changeDirectory(currentDir);
    // The empty name and MESSAGES[1] are not removed, so calling with either clears the contents
    // but keeps the directory.
    if (!remoteDirectory.equals("") &&
        !remoteDirectory.equals(MESSAGES[1])) {
      this.deleteDirectory(remoteDirectory, false);
    }
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  public String getCharset() {
    return charset;
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public void setProxyCredentials(String username, String password) {
    proxyUser = username;
    proxyPassword = password;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public String getProxyType() {
    return proxyType;
  }

  public void setProxy(String host, int port) {
    proxyHost = host;
    proxyPort = port;
  }

  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Clears host and credentials and restores the default port and proxy type.
   */
  public void resetProxy() {
    setProxyCredentials(null, null);
    setProxy(null, DEFAULT_SOCKS_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }

  public abstract void resetSession() throws ClientException;

  public abstract void setConnectTimeout(int timeout);

  public abstract void setDataTimeout(int timeout);

  // XOR-decodes a stored string, cycling through the keys
  private static String decode(String str, int... keys) {
    char[] chars = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
    }
    // Interning returns the single shared String instance for equal content.
    return new String(chars).intern();
  }
  
}
