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

    private Vector listeners = new Vector();

    private static final String[] decodedStrings = {decode(""), decode(""), decode(""), decode(""), decode("")};

    public FolderSynchronizer() {

    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded) {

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

    private void prepareSides(RemoteFolder rfa, RemoteFolder rfb) throws ClientException {

        if (!rfa.isConnected()) {
            rfa.connect();
        }
        if (rfb.isConnected()) {
            return;
        }
        rfb.connect();

    }

    public void synchronize(RemoteFolder rfa, RemoteFolder rfb, String path) throws ClientException {

        this.prepareSides(rfa, rfb);
        ClientException e = null;
        String as_dir = rfa.getPwd();
        String bs_dir = rfb.getPwd();
        rfa.changeDirectory(path);
        try {
            rfb.makeDirectory(path);
        } catch (Exception exception) {
        }
        rfb.changeDirectory(path);
        try {
            Enumeration enumeration = rfa.listFiles("").elements();
            while (enumeration.hasMoreElements()) {
                DirectoryEntry entry = (DirectoryEntry) enumeration.nextElement();
                if (entry.isDirectory()) {
                    this.synchronize(rfa, rfb, entry.getFilename());
                } else {
                    this.transferFile(rfa, rfb, entry.getFilename());
                }
            }
        } catch (ClientException ce) {
            e = ce;
        } finally {
            rfa.changeDirectory(as_dir);
            rfb.changeDirectory(bs_dir);
        }
        if (e != null) {
            throw e;
        }

    }

    // Transfers a single file directly from one server to the other.
    public void transferFile(RemoteFolder rfa, RemoteFolder rfb, String name) throws ClientException {

        this.prepareSides(rfa, rfb);
        boolean commandsAccepted = true;
        try {
            rfa.issueCommand(decodedStrings[3]);
            rfb.issueCommand(decodedStrings[3]);
        } catch (ClientException e) {
            commandsAccepted = false;
        }
        if (commandsAccepted) {
            rfa.issueCommand(decodedStrings[4]);
        } else {
            rfa.setDataProtection('C');
            rfb.setDataProtection('C');
        }
        this.fireTransferStarted(rfa, rfb, name);
        String response = rfa.issueCommand(decodedStrings[1]);
        String address = response.substring(response.indexOf("") + 1, response.lastIndexOf(""));
        rfb.issueCommand(decodedStrings[0] + address);
        ForwardSyncThread rt = new ForwardSyncThread(this, rfa, rfb, name);
        rt.start();
        CommandThread cmdt = new CommandThread(this, rfa, rfb, name);
        cmdt.start();
        while (cmdt.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        this.fireTransferFinished(rfa, rfb, name);
        if (commandsAccepted) {
            rfa.issueCommand(decodedStrings[2]);
            return;
        }
        rfa.setDataProtection('P');
        rfb.setDataProtection('P');

    }

    public void transferMatching(RemoteFolder rfa, RemoteFolder rfb, String pattern) throws ClientException {

        Enumeration e = rfa.listFiles("").elements();
        while (e.hasMoreElements()) {
            DirectoryEntry entry = (DirectoryEntry) e.nextElement();
            String name = entry.getFilename();
            if (!entry.isDirectory() && matchesPattern(name, pattern)) {
                this.transferFile(rfa, rfb, name);
            }
        }

    }

    protected void fireTransferStarted(RemoteFolder rfa, RemoteFolder rfb, String name) {

        Vector vector = new Vector();
        TransferStartedEvent te = new TransferStartedEvent(rfa, rfb, name);
        synchronized (this) {
            vector = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            TransferListener eventHandlerListener = (TransferListener) vector.elementAt(i);
            eventHandlerListener.transferStarted(te);
        }

    }

    protected void fireTransferFinished(RemoteFolder rfa, RemoteFolder rfb, String name) {

        Vector vector = new Vector();
        TransferFinishedEvent te = new TransferFinishedEvent(rfa, rfb, name);
        synchronized (this) {
            vector = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            TransferListener eventHandlerListener = (TransferListener) vector.elementAt(i);
            eventHandlerListener.transferFinished(te);
        }

    }

    protected void fireTransferFailed(RemoteFolder rfa, RemoteFolder rfb, String name, Exception exception) {

        Vector vector = new Vector();
        TransferFailedEvent tfe = new TransferFailedEvent(rfa, rfb, name, exception);
        synchronized (this) {
            vector = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            TransferListener eventHandlerListener = (TransferListener) vector.elementAt(i);
            eventHandlerListener.transferFailed(tfe);
        }

    }

    private static boolean matchesPattern(String name, String pattern) {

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
