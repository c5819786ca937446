/*
 * Checks that ParamParser splits a header value into a leading value with no name, followed by
 * name-value parameters separated by semicolons.
 */
package com.elrorio.inet.params;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elrorio.inet.mime.HeaderParam;
import java.util.Enumeration;
import org.junit.jupiter.api.Test;

class ParamParserTest {

    @Test
    void splitsLeadingValueAndParameters() {
        // The input has spaces around separators and equals signs, an equals sign inside a quoted
        // value, a parameter with no value and a trailing semicolon.
        Enumeration entries = new ParamParser("form-data; name=\"a\" ;filename = \"x=y.txt\"; flag;").getEntries();
        HeaderParam lead = (HeaderParam) entries.nextElement();
        assertNull(lead.getName());
        assertEquals("form-data", lead.getValue());
        HeaderParam name = (HeaderParam) entries.nextElement();
        // An equals sign inside quotes stays part of the value, and the quotes themselves are
        // kept.
        assertEquals("name=\"a\"", name.toString());
        HeaderParam file = (HeaderParam) entries.nextElement();
        assertEquals("filename", file.getName());
        assertEquals("\"x=y.txt\"", file.getValue());
        HeaderParam flag = (HeaderParam) entries.nextElement();
        assertEquals("flag", flag.getName());
        // A bare name gets an empty value, and the trailing semicolon adds no further entry.
        assertEquals("", flag.getValue());
        assertFalse(entries.hasMoreElements());
    }
}
