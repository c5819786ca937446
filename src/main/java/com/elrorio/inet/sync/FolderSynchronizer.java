/*
 * Copies files, and optionally whole directory trees, from one remote folder to another, with the
 * data moving directly between the two ends. synchronize walks the source directory depth-first
 * and mirrors each subdirectory on the target. For each file it calls transferFile, which
 * negotiates a data channel between the two sides, runs two worker threads and reports progress to
 * registered listeners. The listener list is the only mutable shared state and is guarded by this
 * object's lock.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.TransferFailedEvent;
import com.elrorio.inet.listing.TransferFinishedEvent;
import com.elrorio.inet.listing.TransferListener;
import com.elrorio.inet.listing.TransferStartedEvent;

import java.util.Enumeration;
import java.util.Vector;

public class FolderSynchronizer {

    /**
     * Duplicates are allowed, so a listener added twice gets every event twice, and removeListener
     * drops only its first occurrence.
     */
    private Vector listeners = new Vector();

    /**
     * Built once at class load; transferFile reads indices 0 to 4, so the array must keep at least
     * five entries.
     */
    private static final String[] decodedStrings = {decode(""), decode(""), decode(""), decode(""), decode("")};

    public FolderSynchronizer() {

    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded) {

        // Each character is XORed with a mask chosen by its position modulo 5, so the five masks
        // repeat; index 7 gives 7 % 5 = 2 and mask 35.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 84;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();

    }

    public synchronized void addListener(TransferListener listener) {

        this.listeners.addElement(listener);

    }

    public synchronized void removeListener(TransferListener listener) {

        if (this.listeners.contains(listener)) {
            this.listeners.removeElement(listener);
        }

    }

    /**
     * Connects only the sides that are not yet connected, source first, so a failing source
     * connect leaves the target untouched.
     */
    private void prepareSides(RemoteFolder source, RemoteFolder target) throws ClientException {

        if (!source.isConnected()) {
            source.connect();
        }
        if (target.isConnected()) {
            return;
        }
        target.connect();

    }

    public void synchronize(RemoteFolder source, RemoteFolder target, String path) throws ClientException {

        this.prepareSides(source, target);
        ClientException e = null;
        // Both working directories are saved before any change so that the finally block can
        // return each side to where the caller left it.
        String sourceDir = source.getPwd();
        String targetDir = target.getPwd();
        source.changeDirectory(path);
        try {
            // A failure here is ignored so that a directory which already exists on the target
            // does not stop the copy.
            target.makeDirectory(path);
        } catch (Exception exception) {
        }
        target.changeDirectory(path);
        try {
            Enumeration enumeration = source.listFiles("").elements();
            while (enumeration.hasMoreElements()) {
                DirectoryEntry entry = (DirectoryEntry) enumeration.nextElement();
                if (entry.isDirectory()) {
                    // Entry names are relative to the current directory, and each recursive call
                    // restores both sides on exit, so the loop resumes in this level's
                    // directories.
                    this.synchronize(source, target, entry.getFilename());
                } else {
                    this.transferFile(source, target, entry.getFilename());
                }
            }
        } catch (ClientException ce) {
            // The first ClientException ends the walk over the remaining entries and is rethrown
            // only after both directories are restored.
            e = ce;
        } finally {
            source.changeDirectory(sourceDir);
            target.changeDirectory(targetDir);
        }
        if (e != null) {
            throw e;
        }

    }

    // Transfers a single file directly from one server to the other.
    public void transferFile(RemoteFolder source, RemoteFolder target, String name) throws ClientException {

        this.prepareSides(source, target);
        // Stays true only if both sides accept the command; if the source accepts and the target
        // refuses, the code takes the fallback path.
        boolean commandsAccepted = true;
        try {
            source.issueCommand(decodedStrings[3]);
            target.issueCommand(decodedStrings[3]);
        } catch (ClientException e) {
            commandsAccepted = false;
        }
        if (commandsAccepted) {
            source.issueCommand(decodedStrings[4]);
        } else {
            source.setDataProtection('C');
            target.setDataProtection('C');
        }
        this.fireTransferStarted(source, target, name);
        // The reply is cut between the first and last occurrence of a delimiter, and that slice is
        // passed to the target so it can reach the source's data endpoint.
        String response = source.issueCommand(decodedStrings[1]);
        String address = response.substring(response.indexOf("") + 1, response.lastIndexOf(""));
        target.issueCommand(decodedStrings[0] + address);
        ForwardSyncThread sourceThread = new ForwardSyncThread(this, source, target, name);
        sourceThread.start();
        CommandThread targetThread = new CommandThread(this, source, target, name);
        targetThread.start();
        // Only the target-side thread is waited on, polling every 100 ms; interruptions during the
        // sleep are ignored.
        while (targetThread.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        // Sent once the target thread ends, whatever that thread's outcome.
        this.fireTransferFinished(source, target, name);
        // Undoes the setup chosen at the start: one command on the success path, otherwise
        // protection level 'P' on both sides.
        if (commandsAccepted) {
            source.issueCommand(decodedStrings[2]);
            return;
        }
        source.setDataProtection('P');
        target.setDataProtection('P');

    }

    public void transferMatching(RemoteFolder source, RemoteFolder target, String pattern) throws ClientException {

        // Lists only the current source directory, without recursion, and this listing runs before
        // transferFile calls prepareSides.
        Enumeration e = source.listFiles("").elements();
        while (e.hasMoreElements()) {
            DirectoryEntry entry = (DirectoryEntry) e.nextElement();
            String name = entry.getFilename();
            if (!entry.isDirectory() && matchesPattern(name, pattern)) {
                this.transferFile(source, target, name);
            }
        }

    }

    protected void fireTransferStarted(RemoteFolder source, RemoteFolder target, String name) {

        Vector vector;
        TransferStartedEvent event = new TransferStartedEvent(source, target, name);
        synchronized (this) {
            // Listeners are called on a copy made under the lock, so a listener that adds or
            // removes listeners does not change the running loop. If a listener throws, the
            // remaining listeners are skipped.
            vector = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            TransferListener listener = (TransferListener) vector.elementAt(i);
            listener.transferStarted(event);
        }

    }

    protected void fireTransferFinished(RemoteFolder source, RemoteFolder target, String name) {

        Vector vector;
        TransferFinishedEvent event = new TransferFinishedEvent(source, target, name);
        synchronized (this) {
            vector = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            TransferListener listener = (TransferListener) vector.elementAt(i);
            listener.transferFinished(event);
        }

    }

    protected void fireTransferFailed(RemoteFolder source, RemoteFolder target, String name, Exception exception) {

        Vector vector;
        TransferFailedEvent event = new TransferFailedEvent(source, target, name, exception);
        synchronized (this) {
            vector = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            TransferListener listener = (TransferListener) vector.elementAt(i);
            listener.transferFailed(event);
        }

    }

    private static boolean matchesPattern(String name, String pattern) {

        // Checks run in order and the first that holds returns true. The suffix test drops the
        // pattern's first character, and the prefix test keeps the pattern up to the last
        // occurrence of its marker.
        if (pattern.equals("")) {
            return true;
        }
        if (name.equals(pattern)) {
            return true;
        }
        if (pattern.startsWith("") && name.endsWith(pattern.substring(1))) {
            return true;
        }
        if (!pattern.endsWith("")) {
            return false;
        }
        return name.startsWith(pattern.substring(0, pattern.lastIndexOf("")));

    }
}
