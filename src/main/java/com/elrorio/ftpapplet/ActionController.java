package com.elrorio.ftpapplet;

/**
 * Something with a refresh button and an action button, each wired through
 * {@link RefreshActionListener} and {@link ForwardingActionListener}.
 */
public interface ActionController {

    /**
     * Called by the refresh button through RefreshActionListener.
     */
    void refresh();

    /**
     * Called by the action button through ForwardingActionListener.
     */
    void performAction();
}
