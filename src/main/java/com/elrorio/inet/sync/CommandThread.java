/*
 * Runs one command-and-reply exchange on the target folder's connection away from the caller's
 * thread, and the command is a fixed prefix followed by the path.
 */
package com.elrorio.inet.sync;

/**
 * Sends a command for a path on its own thread and reports a failure
 * to the synchronizer.
 */
public class CommandThread extends Thread {

    private FolderSynchronizer synchronizer;
    private RemoteFolder source;
    private RemoteFolder target;
    private String path;
    private final static String commandPrefix;

    public CommandThread(FolderSynchronizer synchronizer, RemoteFolder source, RemoteFolder target, String path) {
        this.synchronizer = synchronizer;
        this.source = source;
        this.target = target;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            // readResponse follows sendCommand so the reply is consumed on this thread. Any
            // exception from either call, checked or unchecked, goes to the synchronizer with both
            // folders and the path and is not rethrown.
            target.sendCommand(commandPrefix + path);
            target.readResponse();
        } catch (Exception ex) {
            synchronizer.fireTransferFailed(source, target, path, ex);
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
