/*
 * A print stream that forwards printed text to a Swing text area. Each write or print lands in an
 * in-memory byte buffer, scheduleUpdate decodes and empties that buffer into the pending queue,
 * and run on the event thread drains the queue into a StringBuilder. With autoUpdate set, each run
 * starts a fresh builder and appends just the new text to the area. Without autoUpdate, the
 * builder keeps growing and is shown only when attachTextArea is called.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.io.stream.ByteArrayOutput;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TextAreaPrintStream extends PrintStream implements Runnable {

    /**
     * Offered on the writing thread and polled on the event thread through invokeLater, hence a
     * concurrent queue.
     */
    protected Queue<String> pending = new ConcurrentLinkedQueue<>();

    /**
     * Holds the drained text; with autoUpdate it covers only the messages since the last run.
     */
    private StringBuilder text = new StringBuilder();

    protected JTextArea textArea;

    protected boolean autoUpdate;

    /**
     * Charset name used by readPending, built in the static block below.
     */
    private static final String charset;

    // The charset name is stored XOR-masked and decoded at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public TextAreaPrintStream(JTextArea textArea, boolean autoUpdate) {
        // Autoflush is on, and the target is the in-memory buffer that readPending reads and
        // resets.
        super(new ByteArrayOutput(), true);
        this.autoUpdate = autoUpdate;
        this.textArea = textArea;
    }

    /**
     * With no area and autoUpdate false, text collects in the builder until attachTextArea is
     * given an area.
     */
    public TextAreaPrintStream() {
        super(new ByteArrayOutput(), true);
    }

    public void write(final int symbol) {
        // Every override calls the PrintStream method first, so the bytes are in the buffer before
        // scheduleUpdate reads them. An override without scheduleUpdate would leave its output in
        // the buffer until the next write.
        super.write(symbol);
        scheduleUpdate();
    }

    public void write(byte[] buffer, int offset, int length) {
        super.write(buffer, offset, length);
        scheduleUpdate();
    }

    public void println() {
        super.println();
        scheduleUpdate();
    }

    public void print(boolean aBoolean) {
        super.print(aBoolean);
        scheduleUpdate();
    }

    public void print(char c) {
        super.print(c);
        scheduleUpdate();
    }

    public void print(int i) {
        super.print(i);
        scheduleUpdate();
    }

    public void print(long l) {
        super.print(l);
        scheduleUpdate();
    }

    public void print(float v) {
        super.print(v);
        scheduleUpdate();
    }

    public void print(double v) {
        super.print(v);
        scheduleUpdate();
    }

    public void print(char[] chars) {
        super.print(chars);
        scheduleUpdate();
    }

    public void print(String s) {
        super.print(s);
        scheduleUpdate();
    }

    public void print(Object o) {
        super.print(o);
        scheduleUpdate();
    }

    public void println(boolean aBoolean) {
        super.println(aBoolean);
        scheduleUpdate();
    }

    public void println(char c) {
        super.println(c);
        scheduleUpdate();
    }

    public void println(int i) {
        super.println(i);
        scheduleUpdate();
    }

    public void println(long l) {
        super.println(l);
        scheduleUpdate();
    }

    public void println(float v) {
        super.println(v);
        scheduleUpdate();
    }

    public void println(double v) {
        super.println(v);
        scheduleUpdate();
    }

    public void println(char[] chars) {
        super.println(chars);
        scheduleUpdate();
    }

    public void println(String s) {
        super.println(s);
        scheduleUpdate();
    }

    public void println(Object o) {
        super.println(o);
        scheduleUpdate();
    }
    
    public void close() {
        // Clears buffered and queued text before closing, so a run that is already scheduled finds
        // nothing to drain.
        text.delete(0, text.length());
        pending.clear();
        super.close();
    }

    public void attachTextArea(JTextArea textArea) {
        this.textArea = textArea;
        // Appends the whole builder, so without autoUpdate a second call shows the same text
        // again.
        String t = text.toString();

        if (t.length() != 0) {
            textArea.append(t);
        }
    }

    public void run() {
    	
        drainQueue();
        // With autoUpdate off, the drained text waits in the builder.
        if (Transfer.mode != 0 || autoUpdate) {
            attachTextArea(textArea);
        }
    }

    protected void scheduleUpdate() {
        // Each write schedules one run, but a single run drains every message queued so far, so
        // later runs may find the queue empty.
        String output = readPending();
        pending.offer(output);
        SwingUtilities.invokeLater(this);
    }

    protected String readPending() {
		// Relies on out being the ByteArrayOutput that both constructors pass to super.
		ByteArrayOutput bao = (ByteArrayOutput) out;
        byte[] bytes = bao.getBuffer();
        int count = bao.size();
        try {
        	// The finally block resets the buffer in both outcomes, so each byte is queued once.
        	// An unsupported charset falls back to the platform default.
        	return new String(bytes, 0, count, charset);
        } catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, count);
        } finally {
        	bao.reset();        	
        }
    }

    protected void drainQueue() {
        // With mode nonzero, at most one message is taken per call.
        int mode = Transfer.mode;
        String nextMessage;
        if (mode != 0 || autoUpdate) {
            text = new StringBuilder();
        }
        while ((nextMessage = pending.poll()) != null) {
            text.append(nextMessage);
            if (mode != 0) {
                break;
            }
        }

    }
}
