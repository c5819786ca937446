package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * One field of a form request.
 */
public class FormField implements Serializable {

    private String name;
    private String value;
    private boolean encoded;

    public FormField(String name, String value) {
        // Text given here counts as not yet URL-encoded.
        this(name, value, false);
    }

    /**
     * @param encoded true if name and value are already URL-encoded
     */
    public FormField(String name, String value, boolean encoded) {
        this.name = name;
        this.value = value;
        this.encoded = encoded;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * False means the name and value have not been URL-encoded yet.
     */
    public boolean isEncoded() {
        return encoded;
    }
}
