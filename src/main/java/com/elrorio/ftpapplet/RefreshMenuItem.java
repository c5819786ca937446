/*
 * A RefreshAction built from a listener, controller and label that also hands out the program's
 * start parameters.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class RefreshMenuItem extends RefreshAction {

    public RefreshMenuItem(ActionListener al, FtpController controller, String s) {
        super(al, controller, s);
    }

    /**
     * @return the start parameters
     */
    public SettingsStore getSettings() {
        // Reads them through the app field inherited from RefreshAction.
        return app.getSettings();
    }
}
