package com.elrorio.inet.transfer;

/**
 * Something that runs until it is closed.
 */
public interface Lifecycle {

    /**
     * Ends the run of the implementing object.
     */
    public void close();
}
