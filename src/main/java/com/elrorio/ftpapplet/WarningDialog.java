/*
 * Displays a blocking warning box over the controller's container, with message and title each
 * localized from a stored key.
 */
package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

public class WarningDialog {
    /**
     * Shows a warning dialog
     */
    public static void showWarning(FtpController app) {
        JOptionPane.showMessageDialog(app.getContainer(),
                app.localize(strings[0]),
                app.localize(strings[1]), JOptionPane.WARNING_MESSAGE);
    }
    private static final String strings[] = {"".intern(),"".intern()};
}
