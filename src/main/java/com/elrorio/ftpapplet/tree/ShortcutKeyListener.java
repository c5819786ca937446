/*
 * Runs the action of whichever panel button had Enter pressed on it. Buttons are checked in this
 * order: connect, close, add, delete, save, rename, and only the first match runs. After the Enter
 * check, keyCode is reused as a 1/0 flag meaning the event source matched.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Runs the matching panel action when Enter is pressed on one of the panel's buttons.
 */
class ShortcutKeyListener extends KeyAdapter {
    final FileTreePanel panel;

    private ShortcutKeyListener(FileTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // With testMode set, every guarded block is skipped, so keyCode keeps the raw key code and
        // any nonzero code runs renameAction.
        boolean testMode = ConnectionSettings.testMode;
        int keyCode = e.getKeyCode();

        if (!testMode) {
            if (keyCode != KeyEvent.VK_ENTER) {
                return;
            }
            // Set to 1 when the key came from the connect button and 0 otherwise; the next block
            // reads it.
            keyCode = e.getSource().equals(FileTreePanel.connectButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.connectAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.closeButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.closeAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.addButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.addAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.deleteButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.deleteAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.saveButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.saveAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.renameButton(panel)) ? 1 : 0;
        }
        if (keyCode != 0) {
            FileTreePanel.renameAction(panel);
        }
    }

    /**
     * The second argument is not used; this constructor only delegates to the private one.
     */
    ShortcutKeyListener(FileTreePanel panel, AddButtonListener unused) {
        this(panel);
    }
}
