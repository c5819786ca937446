package com.elrorio.inet.mime;

/**
 * Marks a MIME part that can be written as a header: a single
 * {@link ParameterizedHeader} or a whole {@link MimeMessage}.
 */
public interface Header {
}
