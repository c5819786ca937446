package com.elrorio.util.function;

/**
 * Decides whether an operation may go on.
 */
public interface StopCondition {

    /**
     * A condition that never stops.
     */
    StopCondition DEFAULT = new StopCondition() {
        // One shared instance with no state, so it may be used from any thread.
        public boolean canContinue() {
            return true;
        }
    };

    /**
     * @return whether the operation may go on
     */
    boolean canContinue();
}
