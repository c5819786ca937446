/*
 * Keeps a transfer log in a temporary file rather than in memory. Messages that the inherited
 * print methods queue are written to the file when drainQueue runs on the Swing thread, and
 * attachTextArea replays the file into a text area. The instance initializer creates and registers
 * the temp file. open reopens the same path with a fresh queue, and because FileOutputStream
 * truncates by default, earlier content is dropped.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.TempFileRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

public class DebugLog extends TextAreaPrintStream {

	private FileOutputStream fos = null;

	private File file = null;

	/**
	 * Replay read buffer of 64 KiB.
	 */
	private static int SIZE = 64 * 1024;

	/**
	 * The same charset encodes queued messages on write and decodes file bytes on replay, so the
	 * two match.
	 */
	private static String FILE_CHARSET = decode(prepare(""));

	/**
	 * Prefix and suffix passed to File.createTempFile.
	 */
	private static final String[] filenames = {
		decode(prepare("")),
		decode(prepare(""))
	};

	{
		try {
			pending = new ConcurrentLinkedQueue<String>();
			// If creating the file fails, file and fos stay null and the error is only printed.
			file = File.createTempFile(filenames[0], filenames[1]);
			TempFileRegistry.register(file);
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void open() {
		try {
			pending = new ConcurrentLinkedQueue<String>();
			// A new File object on the same absolute path, which the stream below truncates.
			file = new File(file.getAbsolutePath());
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File getFile() {
		return file;
	}

	@Override
	public void attachTextArea(JTextArea textarea) {
		int mode = Transfer.mode;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[SIZE];
			int br;
			while ((br = fis.read(buffer, 0, buffer.length)) != -1) {
				// The copy limits decoding to the br bytes actually read. For example, a 100-byte
				// read into the 64 KiB buffer yields a 100-byte slice, so stale bytes from an
				// earlier, longer read are never decoded.
				byte[] slice = Arrays.copyOf(buffer, br);
				String read = new String(slice, FILE_CHARSET);
				textarea.append(read);
				// With Transfer.mode nonzero, the method returns after the first chunk.
				if (mode != 0) {
					return;
				}
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		drainQueue();
	}

	@Override
	protected void drainQueue() {
		int mode = Transfer.mode;
		try {
			String nextMessage;
			boolean closed = false;
			// Messages are written in queue order. Once the channel is found closed the loop stops
			// and the flush is skipped.
			while ((nextMessage = pending.poll()) != null) {
				byte[] bytes = nextMessage.getBytes(FILE_CHARSET);
				boolean open = fos.getChannel().isOpen();
				if (mode != 0) {
					closed = open;
					break;
				}
				if (!open) {
					// stop writing once the file channel has been closed
					closed = true;
					break;
				}
				fos.write(bytes, 0, bytes.length);
			}
			if (!closed) {
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void close() {
		try {
			if (Transfer.mode != 0 || fos != null) {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * XORs the single character with 0x65 when the string has exactly one character; strings of
	 * any other length pass through unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x65;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded at class load
	private static String decode(char[] chars) {
		// Each character is XORed with one of five fixed keys, chosen by its index modulo 5.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 101;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one instance.
		return new String(chars).intern();
	}
}
