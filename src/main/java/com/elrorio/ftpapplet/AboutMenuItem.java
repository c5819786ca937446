/*
 * Menu item that, when executed as a Command, asks the inherited app field to show the about
 * dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class AboutMenuItem extends AppMenuItem implements Command {

    public AboutMenuItem(ActionListener al, FtpController controller, String s) {
        super(al, controller, s);
    }

    public void execute() {
        app.showAboutDialog();
    }
}
