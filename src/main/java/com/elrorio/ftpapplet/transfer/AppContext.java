package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.util.Level2;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * What the sessions of the program share: the controller, the client key store, the log switches,
 * and the choice of session by the protocol of a site.
 */
public class AppContext {

    /**
     * Shared by every session. These statics are set from outside and read wherever a session
     * needs them.
     */
    public static FtpController controller;

    /** The key store whose certificate FTPS and WebDAV sessions show, null for none. */
    public static KeyStore keyStore;

    /**
     * Password for keyStore.
     */
    public static char[] keyStorePassword;

    public static boolean scrollOnUpdate;

    public static boolean verbose;

    /**
     * Built once, when the class loads. A protocol missing from this list can build no session.
     */
    private static final TransferFactory factory = new MappedTransferFactory(factories(new Class[]{
            FtpTransferFactory.class, FtpsTransferFactory.class, FtpsImplicitTransferFactory.class,
            SftpTransferFactory.class, NullHostKeySftpTransferFactory.class, HttpTransferFactory.class,
            HttpsTransferFactory.class, WebDavTransferFactory.class, LegacyFtpTransferFactory.class}));

    /**
     * Builds the session of a site, by its protocol.
     *
     * @param settings the site
     * @return the session, not yet connected
     * @throws TransferException if the protocol has no session or the session cannot be built
     */
    public static FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        return factory.createTransfer(settings);
    }

    /**
     * Applies the program's settings to the configuration of an SFTP session: with
     * {@link #verbose} on, its SSH transport logs every message.
     */
    public static void applyDefaults(SftpConfiguration configuration) {
        configuration.getSshConfiguration().getTransportConfiguration()
                .setLoggerLevel(verbose ? Level2.LEVEL_1 : Level2.LEVEL_4);
    }

    /**
     * Registers each factory under the name of its class: the protocol ids that the site editor
     * gives a site are hidden text, so a site names its session by its factory's class.
     */
    private static Map<String, String> factories(Class[] classes) {
        Map<String, String> names = new HashMap<String, String>();
        for (int i = 0; i < classes.length; i++) {
            // The class name is both the key and the value, and a class listed twice is kept once.
            names.put(classes[i].getName(), classes[i].getName());
        }
        return names;
    }
}
