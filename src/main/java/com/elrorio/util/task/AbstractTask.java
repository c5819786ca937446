package com.elrorio.util.task;

/**
 * A task run once: {@link #onStart()}, then {@link #execute()}, then
 * {@link #onError(Throwable)} if it failed, and {@link #onDone()} at the end.
 * The task is active from its start until it is done or cancelled.
 */
public abstract class AbstractTask implements Runnable {

    protected final Status status = new Status();

    public void run() {
        // Set before onStart, so the hooks and execute see the task as active.
        status.active = true;
        try {
            onStart();
            execute();
        } catch (Exception e) {
            // Only Exceptions reach onError; an Error propagates after onDone has run.
            onError(e);
        } finally {
            // Cleared before onDone, so onDone sees the task inactive whatever the outcome.
            status.active = false;
            onDone();
        }
    }

    /**
     * Asks a running task to stop; {@link #execute()} sees it through
     * <code>status.isActive()</code>.
     */
    public void cancel() {
        // Only a flag: execute stops only if it checks status, and a cancel before run is
        // overwritten when run starts.
        status.active = false;
    }

    protected void onStart() {
    }

    protected abstract void execute() throws Exception;

    protected void onError(Throwable error) {
    }

    protected void onDone() {
    }

    /**
     * Whether the task is running and not cancelled.
     */
    public static final class Status {

        /**
         * Volatile, so a cancel from another thread is seen by the running task.
         */
        private volatile boolean active;

        public boolean isActive() {
            return active;
        }
    }
}
