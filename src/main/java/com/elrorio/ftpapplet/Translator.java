package com.elrorio.ftpapplet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Texts of the user interface in one language, read from a properties file.
 */
public class Translator {

    private Properties texts = new Properties();

    /**
     * When true, an unreadable file leaves no texts, so translate returns every key unchanged.
     */
    private boolean fallback;

    /**
     * @param source   the translation file
     * @param app      the application
     * @param fallback true for the last resort, which keeps the keys as
     *                 texts when its file cannot be read
     * @throws IOException if the file cannot be read and this is not the
     *                     fallback
     */
    public Translator(URL source, FtpController app, boolean fallback) throws IOException {
        this.fallback = fallback;
        setSource(source);
    }

    /**
     * Reads the texts from another file.
     *
     * @param source the translation file
     * @throws IOException if the file cannot be read and this is not the
     *                     fallback
     */
    public void setSource(URL source) throws IOException {
        // Loads into a new table and swaps it in only at the end. A failed read that throws keeps
        // the previous texts.
        Properties loaded = new Properties();
        try {
            if (source == null) {
                // A null source counts as an unreadable file.
                throw new FileNotFoundException();
            }
            InputStream in = source.openStream();
            try {
                loaded.load(in);
            } finally {
                // Closes the stream even when loading fails.
                in.close();
            }
        } catch (IOException e) {
            if (!fallback) {
                throw e;
            }
        }
        texts = loaded;
    }

    /**
     * @param key the key of a text
     * @return the text, or the key itself when there is none
     */
    public String translate(String key) {
        String text = texts.getProperty(key);
        return (text == null) ? key : text;
    }
}
