/*
 * Passes each action event unchanged to the owning FileBrowserDialog's handleEvent method, with no
 * filtering of its own.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingListener implements ActionListener {
    final FileBrowserDialog owner;

    ForwardingListener(FileBrowserDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.handleEvent(e);
    }
}
