/*
 * Disposes the FileBrowserDialog it was built with as soon as the window is asked to close, with
 * no further check.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final FileBrowserDialog owner;

    DialogWindowListener(FileBrowserDialog owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        owner.dispose();
    }
}
