package com.elrorio.util.logging;

import java.io.PrintStream;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A {@link Handler} that prints formatted records to a {@link PrintStream}. Closing the handler
 * flushes the stream but leaves it open, as it belongs to the caller.
 */
public class PrintStreamHandler extends Handler {

    private final PrintStream stream;

    /**
     * @param stream    target stream
     * @param formatter record formatter
     */
    public PrintStreamHandler(PrintStream stream, Formatter formatter) {
        this.stream = stream;
        // The formatter is kept here because publish always formats with getFormatter.
        setFormatter(formatter);
    }

    /**
     * @return the target stream
     */
    public PrintStream getStream() {
        return stream;
    }

    public void publish(LogRecord record) {
        // Filters out records below the level, records the filter rejects, and null records.
        if (!isLoggable(record))
            return;
        stream.print(getFormatter().format(record));
        // Flushed after every record so that output appears at once.
        stream.flush();
    }

    public void flush() {
        stream.flush();
    }

    public void close() {
        // Flushes only; the stream stays open for its owner.
        flush();
    }
}
