package com.elrorio.ftpapplet;

class CleanupThread extends Thread {
    final FtpController applet;

    CleanupThread(FtpController applet) {
        super();
        this.applet = applet;
    }

    @Override
    public void run() {
        TempFileRegistry.deleteAll();
    }
}
