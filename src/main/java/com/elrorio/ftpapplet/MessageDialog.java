/*
 * Modal dialog that shows one message label above a single localized KeyedButton, laid out on a
 * HIGLayout grid and coloured from the controller. The dialog passes itself twice to the
 * KeyedButton. Its ActionListener and KeyListener callbacks both go through dismissOnEvent, which
 * disposes the dialog only for events whose source is a KeyedButton. Callers construct it and then
 * make it visible, which blocks until it is disposed.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog extends JDialog implements ActionListener, KeyListener {
    private FtpController context;
    private KeyedButton actionPanel;
    private JLabel messageLabel;
    /**
     * Key for the button label, built once at class load by XORing each character with a
     * five-value repeating key. It is localized through the controller in the constructor.
     */
    private static final String strings;

    static {
        final char[] array = "".toCharArray();
        for (int i = 0; i < array.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 57;
                    break;
            }
            array[i] ^= (char) key;
        }
        strings = new String(array).intern();
    }

    public MessageDialog(final FtpController context, final JFrame frame, final String title, final String s) {
        super(frame, title, true);
        this.context = context;
        // Columns {11,0,11} and rows {11,0,11,0,11} put 11-pixel gaps around and between the
        // cells, so the label sits at row 2 and the button at row 4, both in column 2.
        final int[] array = { 11, 0, 11 };
        final int[] array2 = { 11, 0, 11, 0, 11 };
        this.setBackground(context.getDialogBackground());
        final HIGLayout layout = new HIGLayout(array, array2);
        final HIGConstraints higConstraints = new HIGConstraints();
        this.getContentPane().setLayout(layout);
        // The button is constructed with this dialog as both of its first two arguments and with
        // the localized label.
        this.actionPanel = new KeyedButton(this, this, context, context.localize(MessageDialog.strings));
        this.actionPanel.setBackground(context.getButtonBackground());
        this.actionPanel.setForeground(context.getButtonForeground());
        this.messageLabel = new JLabel(s);
        this.messageLabel.setForeground(context.getDialogTextColor());
        this.getContentPane().add(this.messageLabel, higConstraints.rc(2, 2));
        this.getContentPane().add(this.actionPanel, higConstraints.rc(4, 2, ""));
        // pack sizes the dialog to its contents. The super call made it modal, so showing it
        // blocks the caller until dispose runs.
        this.pack();
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        this.dismissOnEvent(actionEvent);
    }

    /**
     * Shared by the click and Enter paths. Checking the source type means only events coming from
     * a KeyedButton close the dialog.
     */
    private void dismissOnEvent(final AWTEvent awtEvent) {
        if (awtEvent.getSource() instanceof KeyedButton) {
            this.dispose();
        }
    }

    public void keyPressed(final KeyEvent keyEvent) {
    }

    /**
     * Only a released Enter key dismisses the dialog. keyPressed and keyTyped are empty because
     * KeyListener requires them.
     */
    public void keyReleased(final KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            this.dismissOnEvent(keyEvent);
        }
    }

    public void keyTyped(final KeyEvent keyEvent) {
    }
}
