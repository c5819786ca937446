package com.elrorio.inet.mime;

import com.elrorio.util.ByteStringBuilder;

import java.io.Serializable;

/**
 * One <code>attribute=value</code> parameter of a header (RFC 2045).
 * The value is kept as written, quotes included.
 */
public class HeaderParam implements Serializable {

    /**
     * Parameter name
     */
    String name;

    /**
     * Parameter value
     */
    String value;

    public HeaderParam() {
    }

    public HeaderParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Parse a parameter: the name is the text before the first '=' and the
     * value the text after it, both trimmed.
     *
     * @param param parameter bytes to parse
     */
    public void parse(ByteStringBuilder param) {
        String text = param.toString();
        // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c"; the value keeps
        // its own '=' signs.
        int pos = text.indexOf('=');
        if (pos == -1) {
            name = text.trim();
            // A bare token such as "inline" gets the empty string as its value, never null.
            value = "";
        } else {
            name = text.substring(0, pos).trim();
            value = text.substring(pos + 1).trim();
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Rebuilt without the spaces that parse trimmed: a parameter written as ' name = "x" '
        // prints as name="x".
        return name + '=' + value;
    }
}
