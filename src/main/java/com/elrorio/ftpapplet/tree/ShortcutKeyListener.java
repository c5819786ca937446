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
        boolean testMode = ConnectionSettings.testMode;
        int keyCode = e.getKeyCode();

        if (!testMode) {
            if (keyCode != 10) {
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.sixthActionButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.sixthAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.fifthActionButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.fifthAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.firstActionButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.firstAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.secondActionButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.secondAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.thirdActionButton(panel)) ? 1 : 0;
        }
        if (!testMode) {
            if (keyCode != 0) {
                FileTreePanel.thirdAction(panel);
                return;
            }
            keyCode = e.getSource().equals(FileTreePanel.fourthActionButton(panel)) ? 1 : 0;
        }
        if (keyCode != 0) {
            FileTreePanel.fourthAction(panel);
        }
    }

    ShortcutKeyListener(FileTreePanel filetreepanel, FirstActionListener firstactionlistener) {
        this(filetreepanel);
    }
}
