/*
 * A menu item that, when run as a Command, asks the app object it inherits to show the connection
 * dialog; the constructor only passes its arguments up.
 */
package com.elrorio.ftpapplet.tree;

import com.elrorio.ftpapplet.AppMenuItem;
import com.elrorio.ftpapplet.Command;
import com.elrorio.ftpapplet.FtpController;

import java.awt.event.ActionListener;

/**
 * Menu item that opens the sites.
 */
public class SaveMenuItem extends AppMenuItem implements Command {

    public SaveMenuItem(ActionListener listener, FtpController controller, String text) {
        super(listener, controller, text);
    }

    public void execute() {
        app.showConnectionDialog();
    }
}
