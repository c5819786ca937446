/*
 * Handles the action that closes the settings dialog. When the dialog reports modified settings, a
 * plain message box with translated text and title is shown over the controller's parent frame,
 * and the dialog then closes. With controlFlag false and nothing modified, the action returns
 * without closing anything.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DialogActionListener implements ActionListener {
    final SettingsDialog owner;
    /**
     * Two message keys built once at class load. Index 1 is translated for the message text and
     * index 0 for the box title.
     */
    private static final String[] strings;

    static {
        final String[] s = new String[2];
        final String[] encoded = { "", "" };
        for (int k = 0; k < encoded.length; ++k) {
            final char[] array = encoded[k].toCharArray();
            for (int i = 0; i < array.length; ++i) {
                final int key;
                // The XOR key cycles with character position: character i uses the value chosen by
                // i % 5, so positions 0, 5, 10 and so on share one key.
                switch (i % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 5;
                        break;
                }
                array[i] ^= (char) key;
            }
            // Each result is interned, so equal keys share one String instance.
            s[k] = new String(array).intern();
        }
        strings = s;
    }

    DialogActionListener(final SettingsDialog owner) {
        super();
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        final boolean modified = SettingsDialog.isModified(this.owner);
        if (!FtpController.controlFlag) {
            if (!modified) {
                return;
            }
            // showMessageDialog is modal and blocks, so closeDialog below runs only after the user
            // dismisses the message box.
            JOptionPane.showMessageDialog(SettingsDialog.getController(this.owner).getParentFrame(), SettingsDialog.getController(this.owner).getMessages().translate(DialogActionListener.strings[1]), SettingsDialog.getController(this.owner).getMessages().translate(DialogActionListener.strings[0]), JOptionPane.PLAIN_MESSAGE);
        }
        SettingsDialog.closeDialog(this.owner);
    }
}
