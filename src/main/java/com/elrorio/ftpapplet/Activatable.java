package com.elrorio.ftpapplet;

/**
 * A component that can be activated.
 */
public interface Activatable {

    /**
     * Returns nothing and declares no checked exception, so implementations handle their own
     * failures.
     */
    void activate();
}
