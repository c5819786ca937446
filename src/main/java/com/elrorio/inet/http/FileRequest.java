package com.elrorio.inet.http;

import java.util.Enumeration;

/**
 * A form request whose parts carry files; {@link TransferClient#sendFile}
 * streams the file of the first such part from disk.
 */
public class FileRequest extends HttpFormRequest {

    public FileRequest(String url) throws HttpRequestException {
        super(url);
    }

    public boolean hasContents() {
        // Checks only that a part exists; what the part carries is not inspected.
        return parts.size() > 0;
    }

    public Enumeration getContents() {
        return getParts();
    }
}
