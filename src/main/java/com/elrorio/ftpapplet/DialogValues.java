package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.transfer.TransferException;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

/**
 * The values that the quick-connect dialog asks the user to confirm: the site
 * to connect to. Applied, they give the controller the session of that site.
 */
public class DialogValues {

    private FtpController controller;

    private ConnectionSettings site;

    DialogValues(FtpController controller, ConnectionSettings site) {
        this.controller = controller;
        this.site = site;
    }

    /**
     * Makes the session of the confirmed site.
     *
     * @param values the values of the quick-connect dialog
     * @throws TransferException if the site's protocol has no session
     */
    public static void apply(Object values) throws TransferException {
        // The argument must be a DialogValues. Anything else throws ClassCastException, and null
        // throws NullPointerException.
        DialogValues dialogValues = (DialogValues) values;
        dialogValues.controller.createSession(dialogValues.site);
    }

    /**
     * @return the site, as the dialog names it
     */
    public String toString() {
        // String.valueOf shows a null site as "null" instead of throwing.
        return String.valueOf(site);
    }
}
