/*
 * Callback interface for objects that are notified with a FileEvent when a selection is made.
 */
package com.elrorio.ftpapplet;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
    void notifySelected(FileEvent event);
}
