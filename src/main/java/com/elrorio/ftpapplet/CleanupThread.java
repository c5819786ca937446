/*
 * A thread whose run method makes one call to TempFileRegistry.deleteAll and does nothing else.
 */
package com.elrorio.ftpapplet;

class CleanupThread extends Thread {
    final FtpController controller;

    CleanupThread(FtpController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        TempFileRegistry.deleteAll();
    }
}
