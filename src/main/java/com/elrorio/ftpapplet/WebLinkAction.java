/*
 * A menu item that opens a web address in the default browser, built from a base string plus a
 * version fragment cut from a second string.
 */
package com.elrorio.ftpapplet;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.net.URI;

public class WebLinkAction extends AppMenuItem implements Command {

    public WebLinkAction(ActionListener parent, FtpController app, String caption) {
        super(parent, app, caption);
    }

    public void execute() {
        try {
            // Takes the second space-separated token and keeps its first three characters, e.g.
            // 3.0.4 gives 3.0; a missing token or a shorter one throws, and the catch only prints
            // it.
            final String aboutLine = strings[1].split(" ")[1];
            String version =  aboutLine.substring(0,3);
            Desktop.getDesktop().browse(new URI(strings[0]+version));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static final String strings[] = {"".intern(),"".intern()};
}
