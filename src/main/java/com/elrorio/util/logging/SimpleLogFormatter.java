package com.elrorio.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as one line with its level and message, followed by the stack trace of its
 * exception if it has one.
 */
public class SimpleLogFormatter extends Formatter {

    public String format(LogRecord record) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.print(record.getLevel().getName());
        out.print(' ');
        // formatMessage fills in parameters and localises the message. Example output: "INFO
        // started" and a line end.
        out.println(formatMessage(record));
        if (record.getThrown() != null)
            record.getThrown().printStackTrace(out);
        // Flushed so that the StringWriter holds all of the text before it is read.
        out.flush();
        return text.toString();
    }
}
