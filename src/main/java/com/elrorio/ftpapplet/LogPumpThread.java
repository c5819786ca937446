/*
 * Background thread that moves queued log lines into a JTextArea. run drains the shared queue
 * once. Lines starting with either of two prefixes are rewritten to fixed replacements, and output
 * is batched in a buffer flushed every five lines and once at the end. isRunning reports whether a
 * drain is in progress. Lines added after the queue empties stay queued until another pump runs.
 */
package com.elrorio.ftpapplet;

import java.util.Queue;

import javax.swing.JTextArea;

public class LogPumpThread extends Thread {

    private static final String firstPrefix;
    private static final String secondPrefix;
    private static final String firstReplacement;
    private static final String secondReplacement;
    private static final String newline = "\n";
    /**
     * Batch size; for example, 12 lines are appended as 5, 5, then 2 from finish.
     */
    private static final int maxLines = 5;
    private final Queue<String> pending;
    private final JTextArea output;
    final FtpController app;
    private final StringBuilder buffer;
    /**
     * volatile so threads polling isRunning see the changes made by run.
     */
    private volatile boolean running;
    private int lineCount;

    static {
        // decodes the scrambled string table
        final char[] key = { 23, 13, 122, 45, 119 };
        final String[] sources = { "", "", "", "" };
        final String[] decoded = new String[sources.length];
        for (int n = 0; n < sources.length; n++) {
            final char[] chars = sources[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        // The decoded order differs from the field order: index 2 is firstPrefix and index 0 is
        // secondPrefix.
        secondPrefix = decoded[0];
        firstReplacement = decoded[1];
        firstPrefix = decoded[2];
        secondReplacement = decoded[3];
    }

    public LogPumpThread(FtpController app, Queue pending, JTextArea output) {
        this.app = app;
        this.pending = pending;
        this.output = output;
        buffer = new StringBuilder();
    }

    public void run() {
        begin();
        drainQueue();
        finish();
    }

    public boolean isRunning() {
        return running;
    }

    private void begin() {
        running = true;
        lineCount = 0;
    }

    private void drainQueue() {
        final boolean flag = FtpController.controlFlag;
        // Stops as soon as the queue is empty; with controlFlag set, it stops after one line.
        while (!pending.isEmpty()) {
            String line = pending.remove();
            line = translateLine(line);
            appendLine(line);
            if (flag)
                break;
        }
    }

    private void finish() {
        flushBuffer();
        running = false;
    }

    private String translateLine(String line) {
        boolean flag = FtpController.controlFlag;
        // firstPrefix is tested first, so a line matching both prefixes gets firstReplacement; a
        // match replaces the whole line.
        boolean matches = line.startsWith(firstPrefix);
        if (!flag) {
            if (matches)
                return firstReplacement;
            matches = line.startsWith(secondPrefix);
        }
        if (matches)
            return secondReplacement;
        else
            return line;
    }

    private void appendLine(String line) {
        buffer.append(line).append(newline);
        lineCount++;
        final boolean flag = FtpController.controlFlag;
        if (flag || lineCount == maxLines)
            flushBuffer();
    }

    private void flushBuffer() {
        String contents = buffer.toString();
        output.append(contents);
        // Resetting the count here restarts each five-line batch; finish on an empty buffer
        // appends an empty string.
        lineCount = 0;
        buffer.setLength(0);
    }
}
