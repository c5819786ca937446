package com.elrorio.ftpapplet.tree;

/**
 * Checked exception carrying a message.
 */
public class UiException extends Exception {

    /**
     * @param msg The exception message
     */
    public UiException(String msg) {
        super(msg);
    }
}
