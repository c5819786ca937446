/*
 * Chooses between the text strategy and the binary strategy for each file, using the MIME type
 * that MimetypesFileTypeMap guesses from the file name, then hands the whole transfer to the
 * chosen strategy. Files whose primary type equals a fixed string take the text path, and all
 * others take the binary path.
 */
package com.elrorio.inet.sync;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.listing.ClientException;

class ContentTypeRouter extends TransferStrategy {

    final RemoteFolder session;
    private final static String matchedPrimaryType;

    public ContentTypeRouter(RemoteFolder session) {
        super(session, 0);
        this.session = session;
    }

    @Override
    public long transfer(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws ClientException {
        TransferStrategy transfer = selectStrategy(fileName);
        return transfer.transfer(inputStream, outputStream, fileName, direction, totalSize, offset);
    }

    private TransferStrategy selectStrategy(String fileName) {
        // A new strategy object is built for every transfer, so no per-file state carries over.
        return matchesPrimaryType(fileName) ? new AsciiTransferStrategy(session) : new BinaryTransferStrategy(session);
    }

    private boolean matchesPrimaryType(String fileName) {
        // A map is built fresh on each call, and names with an unknown extension get the map's
        // default type.
        MimetypesFileTypeMap typemap = new MimetypesFileTypeMap();
        String contentType = typemap.getContentType(fileName);

        try {
            return new MimeType(contentType).getPrimaryType().equals(matchedPrimaryType);
        } catch (MimeTypeParseException exc) {
            return false;
        }
    }

    static {
        StringBuilder cs = new StringBuilder("");
        char[] carr = cs.toString().toCharArray();
        for (int i = 0, n = carr.length; i < n; i++)
            carr[i] = (char) (carr[i] ^ "Q\020QbG".charAt(i % 5));
        matchedPrimaryType = new String(carr).intern();
    }
}
