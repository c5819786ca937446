package com.elrorio.ftpapplet;

class CleanupThread extends Thread {
    final FtpApplet applet;

    CleanupThread(FtpApplet applet) {
        super();
        this.applet = applet;
    }

    @Override
    public void run() {
        TempFileRegistry.deleteAll();
    }
}
