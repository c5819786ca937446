/*
 * A mutable pair of a boolean flag and a text value, both set in the constructor and replaceable
 * through setters; text may be null.
 */
package com.elrorio.ftpapplet;

public class FlaggedValue {

    private boolean enabled = false;
    private String text = null;

    public FlaggedValue(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return (enabled);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return (text);
    }
}
