package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Level2;

import java.io.PrintStream;

/**
 * Prints the transport's messages of at least its level to a stream.
 */
public class SshLogger {

    private final Level2 level;
    private final PrintStream out;

    public SshLogger(Level2 level, PrintStream out) {
        this.level = level;
        this.out = out;
    }

    public void log(Level2 messageLevel, String message) {
        // Prints when the message level is at or above the logger's level, in the order of Level2.
        if (messageLevel.compareTo(level) >= 0) {
            out.println(message);
        }
    }
}
