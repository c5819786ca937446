package com.elrorio.ftpapplet;

/**
 * The outcome of a dialog: whether the user confirmed it and the value it
 * returns.
 */
public class DialogResult {

    /**
     * DEFAULT and CANCELLED hold the same values but are different objects. Other instances may
     * also hold them, so test with isConfirmed rather than ==.
     */
    public static final DialogResult DEFAULT = new DialogResult(false, null);

    public static final DialogResult CANCELLED = new DialogResult(false, null);

    public static final DialogResult CONFIRMED = new DialogResult(true, null);

    private final boolean confirmed;

    private final Object value;

    public DialogResult(boolean confirmed, Object value) {
        this.confirmed = confirmed;
        this.value = value;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Object getValue() {
        return value;
    }
}
