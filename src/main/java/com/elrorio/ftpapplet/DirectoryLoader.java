package com.elrorio.ftpapplet;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Lists the current folder of the local pane in the background: the entry
 * of the parent folder first, then the folders, then the files, each by name.
 */
public class DirectoryLoader extends Thread {

    static final String parentName = ""
                                           .intern();

    private static final String fileIconPath = ""
                                             .intern();

    private static final String folderIconPath = ""
                                               .intern();

    private static final ImageIcon fileIcon = loadIcon(fileIconPath);

    private static final ImageIcon folderIcon = loadIcon(folderIconPath);

    private FtpController controller;

    private FileTablePanel panel;

    public DirectoryLoader(FtpController controller, FileTablePanel panel) {
        this.controller = controller;
        this.panel = panel;
    }

    private static ImageIcon loadIcon(String path) {
        URL url = DirectoryLoader.class.getResource(path);
        return (url == null) ? new ImageIcon() : new ImageIcon(url);
    }

    public void run() {
        File dir = panel.getCurrentDir();
        Vector folders = new Vector();
        Vector files = new Vector();
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            File child = children[i];
            if (child.isDirectory()) {
                ListEntry entry = new ListEntry(child.getName(), ListEntry.TYPE_DIRECTORY, 0, 0);
                entry.setIcon(folderIcon);
                entry.setModified(new Date(child.lastModified()));
                folders.add(entry);
            } else {
                ListEntry entry = new ListEntry(child.getName(), ListEntry.TYPE_FILE, 0, (int) child.length());
                entry.setIcon(fileIcon);
                entry.setSize(Long.valueOf(child.length()));
                entry.setModified(new Date(child.lastModified()));
                files.add(entry);
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        Vector items = new Vector();
        ListEntry parent = new ListEntry(parentName, ListEntry.TYPE_DIRECTORY, 0, 0);
        parent.setIcon(folderIcon);
        items.add(parent);
        items.addAll(folders);
        items.addAll(files);
        for (int i = 0; i < items.size(); i++) {
            ((ListEntry) items.get(i)).setPosition(i);
        }
        panel.setItems(items);
    }
}
