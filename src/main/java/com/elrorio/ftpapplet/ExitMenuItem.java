/*
 * A menu command that ends the whole JVM with status zero when executed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ExitMenuItem extends AppMenuItem implements Command {

    public ExitMenuItem(ActionListener al, FtpController controller, String s) {
        super(al, controller, s);
    }

    public void execute() {
        System.exit(0);
    }
}
