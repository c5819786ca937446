package com.elrorio.inet.sync;

/**
 * Sends a command for a path on its own thread and reports a failure
 * to the synchronizer.
 */
public class CommandThread extends Thread {

    private FolderSynchronizer errorHandler;
    private RemoteFolder session;
    private RemoteFolder connection;
    private String path;
    private final static String commandPrefix;

    public CommandThread(FolderSynchronizer sync, RemoteFolder re, RemoteFolder rec, String path) {
        this.errorHandler = sync;
        this.session = re;
        this.connection = rec;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            connection.sendCommand(commandPrefix + path);
            connection.readResponse();
        } catch (Exception ex) {
            errorHandler.fireTransferFailed(session, connection, path, ex);
        }
    }

    static {
        StringBuilder cs = new StringBuilder("");
        char[] carr = cs.toString().toCharArray();
        for (int i = 0, n = carr.length; i < n; i++)
            carr[i] = (char) (carr[i] ^ "QcM\017}".charAt(i % 5));
        commandPrefix = new String(carr).intern();
    }
}
