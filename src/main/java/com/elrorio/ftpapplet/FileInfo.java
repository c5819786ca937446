package com.elrorio.ftpapplet;

/**
 * The speed of a running transfer and the time it still needs, as shown in
 * the transfer table.
 */
public class FileInfo {

    private String speed;

    private String timeLeft;

    /**
     * Both values arrive formatted; this class only stores them.
     */
    public FileInfo(String speed, String timeLeft) {
        this.speed = speed;
        this.timeLeft = timeLeft;
    }

    /**
     * @return the bytes per second, formatted; empty before the first bytes
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * @return the time left as h:mm:ss
     */
    public String getTimeLeft() {
        return timeLeft;
    }
}
