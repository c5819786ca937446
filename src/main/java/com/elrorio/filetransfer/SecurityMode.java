package com.elrorio.filetransfer;

/**
 * The security of a FileTransferClient connection. {@link #NONE}, the plain
 * connection, is the first mode; the others run over SSL.
 */
public enum SecurityMode {

    FIRST(0),
    SECOND(1),
    THIRD(2);

    /**
     * An alias of FIRST, so values() and all() list it only once.
     */
    public static final SecurityMode NONE = FIRST;

    public final int value;

    SecurityMode(int value) {
        this.value = value;
    }

    public static SecurityMode[] all() {
        return values();
    }

    /**
     * @param name the name of a mode, as its toString() gives it
     * @return the mode, or {@link #NONE} when there is none of that name
     */
    public static SecurityMode forName(String name) {
        for (SecurityMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        // An unknown name, or null, gives the plain connection instead of an exception.
        return NONE;
    }
}
