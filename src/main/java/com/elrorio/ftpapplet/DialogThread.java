/*
 * A thread that, when run, builds a fresh BaseFrame and shows an InputDialog over it for the
 * controller, titled with a stored key passed through the controller's localize.
 */
package com.elrorio.ftpapplet;

public class DialogThread extends Thread {

    FtpController app;
    String[] args;

    public DialogThread(FtpController app, String[] args) {
        this.app = app;
        this.args = args;
    }

    @Override
    public void run() {
        BaseFrame frame = new BaseFrame();
        new InputDialog(app, true, frame, app.localize(dialogTitle)).setVisible(true);
        
    }
    private final static String dialogTitle = "".intern();
    
}
