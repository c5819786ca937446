package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.tree.ConnectionSettings;

import java.io.File;
import java.util.Hashtable;

/**
 * The start parameters of the program, by name, and the settings that a new
 * site starts with.
 */
public class SettingsStore extends ConnectionSettings {

    private static final String localDirectoryKey = ""
                                                  .intern();

    private static final String ftpsOptionKey = "ftpsOption"
                                              .intern();

    /**
     * Parameter names mapped to values. Values are read through toString.
     */
    private Hashtable params;

    public SettingsStore(Hashtable params) {
        this.params = params;
    }

    /**
     * @param key the name of the parameter
     * @return its value, or null when it is not set
     */
    public String getParameter(String key) {
        // Hashtable throws NullPointerException for a null key.
        Object value = params.get(key);
        return (value == null) ? null : value.toString();
    }

    /**
     * @return the text that follows the user name in a new site
     */
    public String getUserSuffix() {
        return "";
    }

    public String getLocalDirectory() {
        return getParameter(localDirectoryKey);
    }

    /**
     * @param dir the local directory, or null to clear it
     */
    public void setLocalDirectory(String dir) {
        if (dir == null) {
            // Hashtable takes no null values, so null removes the entry instead.
            params.remove(localDirectoryKey);
        } else {
            params.put(localDirectoryKey, dir);
        }
    }

    /**
     * @return the local directory to start in, or null when none is set
     */
    public File getStartDirectory() {
        String dir = getLocalDirectory();
        // An empty value counts as unset, the same as a missing one.
        return (dir == null || dir.length() == 0) ? null : new File(dir);
    }

    /**
     * @return whether the start parameters give the FTPS option
     */
    public boolean hasFtpsOption() {
        // True even when the option is set to an empty text.
        return getFtpsOption() != null;
    }

    /**
     * @return the FTPS option of the start parameters, or null
     */
    public String getFtpsOption() {
        return getParameter(ftpsOptionKey);
    }
}
