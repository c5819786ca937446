/*
 * Checks how CodecFactory maps encoding names to codecs and that the quoted-printable codec
 * encodes and decodes. Lookup ignores case and leading whitespace, and the single letters used in
 * encoded words pick the same codecs as the full names. A null name and 7bit both give no codec.
 */
package com.elrorio.inet.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.encoding.QDecoder;
import org.junit.jupiter.api.Test;

class CodecFactoryTest {

    @Test
    void namesTransferEncodingsAndEncodedWordLetters() {
        assertNull(CodecFactory.getCodec(null));
        assertNull(CodecFactory.getCodec("7bit"));
        assertTrue(CodecFactory.getCodec(" BASE64") instanceof Base64Codec);
        assertTrue(CodecFactory.getCodec("b") instanceof Base64Codec);
        assertTrue(CodecFactory.getCodec("Quoted-Printable") instanceof QDecoder);
        assertTrue(CodecFactory.getCodec("Q") instanceof QDecoder);
        // MimeMessage wraps base64 text itself, so decoding skips the line breaks
        assertEquals("hello world", new String(CodecFactory.getCodec("base64").decode("aGVsbG8g\nd29y\r\nbGQ=".toCharArray())));
    }

    @Test
    void quotedPrintableEscapesBreaksLongLinesAndDecodesBack() throws Exception {
        Codec qp = CodecFactory.getCodec("quoted-printable");
        // The input holds a non-ASCII character, an equals sign, a space before a line break, an
        // 80-character run and a trailing tab, each of which quoted-printable has to escape or
        // wrap.
        byte[] text = ("caf\u00e9 = 1 \r\n" + "x".repeat(80) + "\t").getBytes("UTF-8");
        String encoded = new String(qp.encode(text));
        assertTrue(encoded.startsWith("caf=C3=A9 =3D 1=20\r\n"), encoded);
        // Every encoded line, soft-broken ones included, has to stay within 76 characters.
        for (String line : encoded.split("\r\n")) {
            assertTrue(line.length() <= 76, line);
        }
        assertTrue(encoded.endsWith("=09"), encoded);
        assertArrayEquals(text, qp.decode(encoded.toCharArray()));
        // An equals sign before a bare newline is a soft break and is dropped; an escape with
        // non-hex digits raises IllegalArgumentException.
        assertEquals("ab", new String(qp.decode("a=\nb".toCharArray())));
        assertThrows(IllegalArgumentException.class, () -> qp.decode("=ZZ".toCharArray()));
    }
}
