package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on the folder picker's tree or buttons acts as a click.
 */
class TreeKeyListener extends KeyAdapter {

    final FileBrowserDialog owner;

    TreeKeyListener(FileBrowserDialog owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        // Other keys are ignored. The dialog gets the key event itself.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            owner.handleEvent(e);
        }
    }
}
