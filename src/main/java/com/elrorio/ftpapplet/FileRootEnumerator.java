/*
 * Keeps the controller's cached table of start locations in step with the local file system. The
 * constructor reads two system properties into osName and userHome, lower-casing osName, and
 * prints them. updateFileList asks listStartFiles for the current entries, which are the
 * subfolders of one stored folder path when osName starts with a stored prefix and the file system
 * roots otherwise. It then makes the cached table match that set and hands it back to the
 * controller.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileRootEnumerator {
    /**
     * Retrieves list of available root folders
     */

    private FtpController app = null;
    /**
     * Lower-cased in the constructor when not null, so the prefix test in listStartFiles is done
     * on the lower-case value; userHome is only printed.
     */
    private String osName = null;
    private String userHome = null;


    public FileRootEnumerator(FtpController app) {
        this.app = app;
        osName = System.getProperty(strings[0]);
        userHome = System.getProperty(strings[1]);
        if(!FtpController.controlFlag){
        if (osName != null) osName = osName.toLowerCase();
        System.out.println(strings[2]+osName+" "+userHome);}
    }

    /**
     * Replaces the cached items with the current start entries and hands them back to the controller
     */
    public void updateFileList() {
        // Used as a set: each entry maps a File to itself, so lookups below test membership by
        // File equality.
        Hashtable newFiles = new Hashtable();
        Hashtable cachedItems = app.getCachedItems();
        for (Enumeration fileEnum = listStartFiles(); fileEnum != null && fileEnum.hasMoreElements();) {
            File currentfile = (File) fileEnum.nextElement();
            newFiles.put(currentfile, currentfile);
        }

        // Drops cached entries absent from the fresh list; with controlFlag false, a cache of {A,
        // B} and fresh entries {B, C} loses A here and gains C below, ending as {B, C}.
        for (Enumeration cachedEnum = cachedItems.keys(); cachedEnum.hasMoreElements();) {
            Object cachedFile = cachedEnum.nextElement();
            Object newEnumEntry = newFiles.get(cachedFile);
            if(!FtpController.controlFlag){if (newEnumEntry == null)
                cachedItems.remove(cachedFile);}
        }

        // Adds the fresh entries, re-putting an existing key only replaces its value; when
        // controlFlag is set the method returns after the first entry without calling
        // setCachedItems.
        for (Enumeration newEnum = newFiles.keys(); newEnum.hasMoreElements();) {
            Object newFile = newEnum.nextElement();
            cachedItems.put(newFile, newFile);
            if(FtpController.controlFlag)return;
        }

        // The table from getCachedItems was changed in place above and is then passed back through
        // setCachedItems.
        app.setCachedItems(cachedItems);
    }

    // lists the subfolders of the start folder on matching systems, else the file system roots
    private Enumeration listStartFiles() {
        // A prefix match on osName, or a set controlFlag, selects listSubFolders; any other value,
        // including null, lists the file system roots.
        if(FtpController.controlFlag|| (osName != null && osName.startsWith(strings[4])))
            return listSubFolders();
        File rootList[] = File.listRoots();
        Vector convertedList = new Vector();
        // File.listRoots may return null, in which case an empty enumeration is returned.
        if (rootList != null) {
            for (int i = 0; i < rootList.length; i++) {
                convertedList.addElement(rootList[i]);
                if(FtpController.controlFlag)break;
            }
        }
        return convertedList.elements();
    }

    /**
     * Collects only the directories directly inside the folder at strings[3]; if that path is
     * missing or is not a directory it falls back to the file system roots instead.
     */
    private Enumeration listSubFolders() {
        Vector convertedList = new Vector();
        File folder = new File(strings[3]);
        if(FtpController.controlFlag||(folder.exists() && folder.isDirectory())) {
            File fileList[] = folder.listFiles();
            // listFiles returns null on an I/O error, which leaves the result empty.
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    File currFile = fileList[i];
                    if (currFile.isDirectory())
                        convertedList.addElement(currFile);
                    if(FtpController.controlFlag)break;
                }
            }
        } else {
            File rootList[] = File.listRoots();
            if (rootList != null) {
                for (int i = 0; i < rootList.length; i++) {
                    convertedList.addElement(rootList[i]);
                    if(FtpController.controlFlag)break;
                }
            }
        }
        return convertedList.elements();
    }
    private static final String strings[] = {"".intern(),"".intern(),"".intern(),"".intern(),"".intern()};
}
