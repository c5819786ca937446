/*
 * Holds every setting of one site of the site tree, as a tree node whose user object is the site's
 * name. Each field is read and written through a plain getter and setter. The copy constructor
 * copies every instance field of this class by reflection, so a new field is copied without
 * further code. isSameSite decides whether two sites reach the same server by host, port and
 * protocol alone. The two static switches are shared by all instances and are never copied.
 */
package com.elrorio.ftpapplet.tree;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A site of the site manager: a node of the site tree, named by its user
 * object, that holds the settings a session is made from.
 */
public class ConnectionSettings extends DefaultMutableTreeNode {

    /**
     * Static, so it is global to every site and the reflective copy skips it.
     */
    public static boolean testMode;

    /**
     * Static like testMode, so it is not part of any one site's settings and is not copied.
     */
    public static boolean skipNullChecks;

    /**
     * Most String fields start as an empty string. certificate, host, username and password start
     * as null, so their getters may return null on a site that was never filled in.
     */
    private String siteId = "";
    private String key = "";
    private String parentName = "";
    private String certificate;
    private boolean restricted;

    /**
     * With host, port and protocol are the three fields isSameSite compares.
     */
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean save;
    private String protocol = "";
    private String localDirectory = "";
    private String remoteDirectory = "";
    private boolean secure;
    private boolean anonymous;
    private boolean altEnabled;
    private String altPath = "";

    private String securityMode = "";
    private long idleTimeout;
    private long retryDelay;
    private boolean resume;
    private boolean custom;
    private String filterPatterns = "";
    private String limit = "";

    private boolean proxyEnabled;
    private String proxyType = "";
    private String proxyHost = "";
    private int proxyPort;
    private String proxyUser = "";
    private String proxyPassword = "";
    private String proxyDomain = "";

    private boolean keyEnabled;
    private boolean useKey;
    private boolean keyOption;
    private boolean usePrivateKey;
    private String privateKeyFile = "";
    private String privateKeyPassword = "";

    private String sslMode = "";
    private boolean secureMode;
    private boolean implicitTls;
    private boolean explicitTls;
    private boolean passive;
    private boolean list;
    private boolean ascii;

    private boolean certEnabled;
    private boolean hasSecretKeyFile;
    private String secretKeyFile = "";
    private String passphrase = "";
    private boolean hasPublicKeyFile;
    private String publicKeyFile = "";
    private boolean deleteEncryptedFile;
    private boolean placeholderEnabled;
    private String placeholder = "";

    private long connectTimeout;
    private boolean debug;
    private boolean confirmDelete;
    private boolean confirmOverwrite;
    private boolean confirmExit;
    private boolean skipHidden;
    private boolean recursiveDelete;
    private boolean showProgressDialog;

    /**
     * Leaves the user object null, so getNodeName returns null until setNodeName is called.
     */
    public ConnectionSettings() {
    }

    /**
     * @param name the name of the site
     */
    public ConnectionSettings(String name) {
        super(name);
    }

    /**
     * Copies the name and the settings of a site, not its place in the tree.
     *
     * @param site the site to copy
     */
    public ConnectionSettings(ConnectionSettings site) {
        // The name is taken from the user object of the other site. Parent and children belong to
        // DefaultMutableTreeNode, not to this class, so they are not copied and the copy starts
        // outside any tree.
        super(site.getUserObject());
        try {
            // getDeclaredFields lists only fields declared in this class, so every setting is
            // covered, including siteId, key and certificate, but no field of the superclass.
            for (Field field : ConnectionSettings.class.getDeclaredFields()) {
                // Static fields are skipped so that copying a site never writes the shared
                // switches.
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Each value is copied as the reference it holds. Strings cannot change, so
                    // the copy shares nothing mutable with the source. Reflective access to the
                    // private fields succeeds because the caller is this same class. A final
                    // instance field, however, would make Field.set throw here.
                    field.set(this, field.get(site));
                }
            }
        } catch (IllegalAccessException e) {
            // Turns that access failure into an unchecked exception, so the constructor declares
            // no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getNodeName() {
        // Casts the user object to String, so a node whose user object is not a String throws
        // ClassCastException here.
        return (String) getUserObject();
    }

    public void setNodeName(String name) {
        setUserObject(name);
    }

    /**
     * @return whether the site can be neither renamed nor deleted
     */
    public boolean isRestricted() {
        return restricted;
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * @return the key of the site: its host and port
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * @return the server certificate or host key accepted for this site
     */
    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    /**
     * @param site another site
     * @return whether both reach the same server: same host, port and
     *         protocol
     */
    public boolean isSameSite(ConnectionSettings site) {
        // Username, password, name and every other setting are ignored. For example, two sites
        // with host "h", port 21 and the same protocol match even when their users differ. A null
        // argument throws NullPointerException.
        return equal(host, site.host) && port == site.port && equal(protocol, site.protocol);
    }

    private static boolean equal(String a, String b) {
        // Null-safe String comparison: two nulls are equal, and a null never equals a non-null
        // value. host may be null, so a plain equals call on it could fail.
        return (a == null) ? b == null : a.equals(b);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the endpoint of an S3 service: host and port
     */
    public String getEndpoint() {
        // String concatenation does not fail on a null host: host null and port 21 give "null:21",
        // and host "h" with port 443 gives "h:443".
        return host + ":" + port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return whether the password is left out of the saved site
     */
    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    /**
     * @return the remote directory to start in
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isAltEnabled() {
        return altEnabled;
    }

    public void setAltEnabled(boolean altEnabled) {
        this.altEnabled = altEnabled;
    }

    public String getAltPath() {
        return altPath;
    }

    public void setAltPath(String altPath) {
        this.altPath = altPath;
    }

    /**
     * @return the name of the security mode of a FileTransferClient session
     */
    public String getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(String securityMode) {
        this.securityMode = securityMode;
    }

    /**
     * @return the read timeout in milliseconds
     */
    public long getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    /**
     * @return the write timeout in milliseconds
     */
    public long getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    /**
     * @return whether transfers follow the rule of allowed extensions and
     *         maximum size
     */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    /**
     * @return the allowed extensions, as FieldFormatter formats a list
     */
    public String getFilterPatterns() {
        return filterPatterns;
    }

    public void setFilterPatterns(String filterPatterns) {
        this.filterPatterns = filterPatterns;
    }

    /**
     * @return the maximum size of a transferred file, in bytes
     */
    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyDomain() {
        return proxyDomain;
    }

    public void setProxyDomain(String proxyDomain) {
        this.proxyDomain = proxyDomain;
    }

    public void setKeyEnabled(boolean keyEnabled) {
        this.keyEnabled = keyEnabled;
    }

    /**
     * @return whether the password is used next to the private key
     */
    public boolean isUseKey() {
        return useKey;
    }

    public void setUseKey(boolean useKey) {
        this.useKey = useKey;
    }

    public boolean isKeyOption() {
        return keyOption;
    }

    public void setKeyOption(boolean keyOption) {
        this.keyOption = keyOption;
    }

    public boolean isUsePrivateKey() {
        return usePrivateKey;
    }

    public void setUsePrivateKey(boolean usePrivateKey) {
        this.usePrivateKey = usePrivateKey;
    }

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public String getSslMode() {
        return sslMode;
    }

    public void setSslMode(String sslMode) {
        this.sslMode = sslMode;
    }

    public void setSecureMode(boolean secureMode) {
        this.secureMode = secureMode;
    }

    public void setImplicitTls(boolean implicitTls) {
        this.implicitTls = implicitTls;
    }

    public void setExplicitTls(boolean explicitTls) {
        this.explicitTls = explicitTls;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isList() {
        return list;
    }

    public void setList(boolean list) {
        this.list = list;
    }

    public boolean isAscii() {
        return ascii;
    }

    public void setAscii(boolean ascii) {
        this.ascii = ascii;
    }

    /**
     * @return whether downloaded files are decrypted with PGP
     */
    public boolean isCertEnabled() {
        return certEnabled;
    }

    public void setCertEnabled(boolean certEnabled) {
        this.certEnabled = certEnabled;
    }

    public boolean hasSecretKeyFile() {
        return hasSecretKeyFile;
    }

    public void setHasSecretKeyFile(boolean hasSecretKeyFile) {
        this.hasSecretKeyFile = hasSecretKeyFile;
    }

    public String getSecretKeyFile() {
        return secretKeyFile;
    }

    public void setSecretKeyFile(String secretKeyFile) {
        this.secretKeyFile = secretKeyFile;
    }

    /**
     * @return the passphrase of the secret key
     */
    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public boolean hasPublicKeyFile() {
        return hasPublicKeyFile;
    }

    public void setHasPublicKeyFile(boolean hasPublicKeyFile) {
        this.hasPublicKeyFile = hasPublicKeyFile;
    }

    public String getPublicKeyFile() {
        return publicKeyFile;
    }

    public void setPublicKeyFile(String publicKeyFile) {
        this.publicKeyFile = publicKeyFile;
    }

    /**
     * @return whether the encrypted file is deleted once decrypted
     */
    public boolean isDeleteEncryptedFile() {
        return deleteEncryptedFile;
    }

    public void setDeleteEncryptedFile(boolean deleteEncryptedFile) {
        this.deleteEncryptedFile = deleteEncryptedFile;
    }

    public boolean isPlaceholderEnabled() {
        return placeholderEnabled;
    }

    public void setPlaceholderEnabled(boolean placeholderEnabled) {
        this.placeholderEnabled = placeholderEnabled;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * @return the connect timeout in milliseconds
     */
    public long getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean getConfirmDelete() {
        return confirmDelete;
    }

    public boolean getConfirmOverwrite() {
        return confirmOverwrite;
    }

    public boolean getConfirmExit() {
        return confirmExit;
    }

    public boolean getSkipHidden() {
        return skipHidden;
    }

    public boolean getRecursiveDelete() {
        return recursiveDelete;
    }

    public boolean getShowProgressDialog() {
        return showProgressDialog;
    }
}
