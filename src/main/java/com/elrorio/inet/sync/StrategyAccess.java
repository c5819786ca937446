package com.elrorio.inet.sync;

/**
 * Tag that lets the session build its connection strategies through their
 * package constructors.
 */
final class StrategyAccess {

    /**
     * No instances are made; only the type is used.
     */
    private StrategyAccess() {
    }
}
