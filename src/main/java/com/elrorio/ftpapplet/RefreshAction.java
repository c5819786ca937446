/*
 * A menu item whose command, run through execute, calls connect on the controller it was built
 * with.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class RefreshAction extends AppMenuItem implements Command {

    public RefreshAction(ActionListener al, FtpController controller, String s) {
        super(al, controller, s);
        this.app = controller;

    }

    public void execute() {
        app.connect();
    }
}
