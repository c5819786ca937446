/*
 * Modal prompt that asks for a password and reports whether it was confirmed along with the text
 * entered. showDialog centres the dialog on the controller's container and blocks in
 * setVisible(true) until a listener hides it. It then wraps confirmed and password in a
 * FlaggedValue. The listener classes record the result through the static setConfirmed and
 * setPassword accessors and read the input through getPasswordField, because the fields are
 * private.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

public class PasswordDialog extends JDialog {
    private FtpController context = null;
    /**
     * Null unless a listener has stored the field's text. showDialog returns whatever value is
     * here when the dialog is hidden.
     */
    private String password = null;
    /**
     * False unless a listener marks the entry as confirmed.
     */
    private boolean confirmed = false;
    private JPasswordField passwordField = null;
    /**
     * Four UI text keys built in the static block below and passed through localize. Index 0 is
     * the title, 1 the Cancel label, 2 the OK label and 3 the prompt label.
     */
    private static final String[] strings;

    public PasswordDialog(final FtpController context) {
        super();
        this.context = context;
        this.buildUi();
    }

    private void buildUi() {
        this.setBackground(this.context.getBackgroundColor());
        this.setTitle(this.context.localize(strings[0]));
        // Two grid rows. The first holds the centred prompt label and password field; the second
        // holds the right-aligned OK and Cancel buttons.
        this.setLayout(new GridLayout(2, 1));
        final JPanel panel = new JPanel();
        panel.setBackground(this.context.getBackgroundColor());
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        final JLabel label = new JLabel(this.context.localize(strings[3]));
        label.setPreferredSize(new Dimension(100, 25));
        this.context.applyStyle(label);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label);
        (this.passwordField = new JPasswordField()).setPreferredSize(new Dimension(300, 25));
        // Enter in the field is handled by PasswordKeyListener. The null argument selects its
        // package-visible constructor.
        this.passwordField.addKeyListener(new PasswordKeyListener(this, null));
        this.context.applyStyle(this.passwordField);
        panel.add(this.passwordField);
        this.add(panel);
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(this.context.getBackgroundColor());
        final JButton okButton = new JButton(this.context.localize(strings[2]));
        okButton.setPreferredSize(new Dimension(100, 25));
        this.context.applyStyle(okButton);
        okButton.addActionListener(new PasswordConfirmListener(this));
        buttonPanel.add(okButton);
        final JButton cancelButton = new JButton(this.context.localize(strings[1]));
        cancelButton.setPreferredSize(new Dimension(100, 25));
        this.context.applyStyle(cancelButton);
        cancelButton.addActionListener(new PasswordCancelListener(this));
        buttonPanel.add(cancelButton);
        this.add(buttonPanel);
        this.setResizable(false);
        // Setting the dialog modal makes setVisible(true) in showDialog block until the dialog is
        // hidden. pack then sizes the window from the preferred sizes set above.
        this.setModal(true);
        this.pack();
    }

    /**
     * If the dialog is shown again, confirmed and password keep their previous values unless a
     * listener changes them.
     */
    public FlaggedValue showDialog() {
        this.setLocationRelativeTo(this.context.getContainer());
        this.setVisible(true);
        return new FlaggedValue(this.confirmed, this.password);
    }

    /**
     * Each static accessor stores its value into the given dialog and returns the value it stored.
     */
    static boolean setConfirmed(final PasswordDialog passwordDialog, final boolean confirmed) {
        return passwordDialog.confirmed = confirmed;
    }

    static String setPassword(final PasswordDialog passwordDialog, final String password) {
        return passwordDialog.password = password;
    }

    static JPasswordField getPasswordField(final PasswordDialog passwordDialog) {
        return passwordDialog.passwordField;
    }

    static {
        // Builds the four keys by XORing each character with this class's own five-value key,
        // chosen by position mod 5, and then interning the result.
        final String[] s = new String[4];
        final String[] encoded = { "", "", "", "" };
        for (int k = 0; k < encoded.length; ++k) {
            final char[] array = encoded[k].toCharArray();
            for (int i = 0; i < array.length; ++i) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 16;
                        break;
                    default:
                        key = 81;
                        break;
                }
                array[i] ^= (char) key;
            }
            s[k] = new String(array).intern();
        }
        strings = s;
    }
}
