/*
 * Copies a text stream byte by byte, replacing one line-separator byte sequence with another and
 * passing every other byte through a single-character encoding conversion. The result is buffered
 * and written out in chunks. The local separator is read from a system property and the other one
 * from a fixed string, and direction decides which side is searched for and which is written.
 * Progress events go to the session at the start when the declared size is zero, each time the
 * progress interval is reached, and once at the end. A static flag on RemoteFolder switches the
 * loop into a separate mode.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.ItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class AsciiTransferStrategy extends TransferStrategy {

    final RemoteFolder session;
    /**
     * Filled once by the static block: index 0 is used as the name of the system property that
     * gives the local separator, and index 1 as the separator for the other side.
     */
    private static final String[] conversionStrings;

    public AsciiTransferStrategy(RemoteFolder session) {
        super(session, 1);
        this.session = session;
    }

    @Override
    public long transfer(InputStream input, OutputStream output, String path, int direction, long totalSize, long offset) throws ClientException {
        boolean bypass = RemoteFolder.bypass;
        try {
            String localSeparator = System.getProperties().getProperty(conversionStrings[0]);
            long counter = 0;

            byte[] find;
            byte[] replace;
            // Direction 0 searches for the local separator, writes the other one and converts from
            // the local to the remote encoding; any other value does the reverse.
            if (direction == 0) {
                find = localSeparator.getBytes();
                replace = conversionStrings[1].getBytes();
            } else {
                find = conversionStrings[1].getBytes();
                replace = localSeparator.getBytes();
            }

            if (!bypass) {
                // An opening event at position offset lets a transfer with a declared size of zero
                // report progress before any byte is read.
                if (totalSize == 0) {
                    ItemInfo finfo = new ItemInfo(session, path, RemoteFolder.getCurrentPath(session), RemoteFolder.getCurrentPath(session), direction, counter + offset, 0L, totalSize);
                    session.fireProgress(finfo);
                }
            }

            int index = 0;
            // A chunk is written once counter reaches mark; for example, with an interval of 1024
            // the first chunk goes out when at least 1024 converted bytes are buffered.
            long mark = counter + RemoteFolder.getProgressInterval(session);

            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            // Stays empty when the session has no local directory, so events then carry an empty
            // destination.
            String destination = "";

            File targetFolder = RemoteFolder.getLocalDir(session);
            if (!bypass) {
                if (targetFolder != null) {
                    targetFolder = RemoteFolder.getLocalDir(session);
                    destination = targetFolder.getAbsolutePath();
                }
            } else
                destination = targetFolder.getAbsolutePath();

            int ch;
            while ((ch = input.read()) != -1) {
                boolean cancelled = RemoteFolder.isCancelled(session);
                if (bypass) {
                    temp.write(cancelled ? 1 : 0);
                    counter++;
                } else {
                    if (cancelled) break;

                    // index counts how many leading bytes of find have matched so far; those bytes
                    // are held back until the match completes or fails.
                    if (ch == find[index]) {
                        index++;
                        if (index == find.length) {
                            // a whole separator was read: write its replacement
                            temp.write(replace);
                            counter += replace.length;

                            index = 0;
                        }
                    } else {
                        if (index > 0) {
                            // write back the partly matched separator bytes, then the byte as read
                            temp.write(find, 0, index);
                            counter += index;
                            index = 0;
                        } else if (direction == 0) {
                            ch = RemoteFolder.convertChar(ch, session.getLocalEncoding(), session.getRemoteEncoding());
                        } else {
                            ch = RemoteFolder.convertChar(ch, session.getRemoteEncoding(), session.getLocalEncoding());
                        }
                        // Reached with a converted byte when no match was pending, or with the raw
                        // byte after a partial match. That byte is not tested as the start of a
                        // new match, so for a two-byte find A B the input A C writes A and then C.
                        temp.write(ch);
                        counter++;
                    }
                }

                if (counter < mark) continue;
                byte[] chunk = temp.toByteArray();
                output.write(temp.toByteArray());
                output.flush();

                // Reset after writing so the next chunk holds only new bytes, while chunk.length
                // gives the size reported for this step.
                temp.reset();

                // mark advances only when an event is fired, so without listeners every byte after
                // the first chunk is written and flushed as it arrives.
                if (bypass || session.hasListeners()) {
                    ItemInfo finfo = new ItemInfo(this, path, destination, direction, counter + offset, chunk.length, totalSize);
                    session.fireProgress(finfo);
                    mark = counter + RemoteFolder.getProgressInterval(session);
                }
                if (bypass)
                    return counter;
            }
            // Whatever is left in temp after end of input or after cancellation is written here,
            // and a final event reports its size.
            byte[] buffer = temp.toByteArray();
            if (bypass)
                return counter;
            if (buffer != null && buffer.length > 0) {
                output.write(buffer);
                temp.reset();
            }
            output.flush();

            ItemInfo finfo = new ItemInfo(this, path, path, destination, direction, counter + offset, buffer.length, totalSize);
            session.fireProgress(finfo);

            return counter;
        } catch (IOException ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
    }

    static {
        // Each entry is decoded by XORing its characters with a five-character key cycled by
        // position, and the results are interned.
        String[] encoded = new String[]{"", ""};
        conversionStrings = new String[encoded.length];
        for (int j = 0; j < encoded.length; j++) {
            char[] carr = encoded[j].toCharArray();
            for (int i = 0, n = carr.length; i < n; i++)
                carr[i] = (char) (carr[i] ^ "A132^".charAt(i % 5));
            conversionStrings[j] = new String(carr).intern();
        }
    }
}
