package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.table.Transfer;

import java.util.Vector;

/**
 * Runs queued uploads one after another, each on its own transfer thread.
 */
public class LocalTransferQueue implements Runnable {

    /**
     * Shared by all queues and guarded by the class lock, so ids are unique and start at 1.
     */
    private static long lastId = 0;

    private long id;

    private Vector pending = new Vector();

    private Thread runner = null;

    public LocalTransferQueue() {
        synchronized (LocalTransferQueue.class) {
            id = ++lastId;
        }
    }

    /**
     * @return the number that tells the rows of this queue apart
     */
    public long getId() {
        return id;
    }

    /**
     * Queues a transfer; it runs when those before it have ended. A transfer already waiting
     * keeps its place.
     */
    public synchronized void addTransfer(Transfer transfer) {
        // The test uses equals, so an equal transfer already waiting is not queued twice.
        if (!pending.contains(transfer)) {
            pending.add(transfer);
        }
        processQueue();
    }

    /**
     * Starts running the queued transfers unless they already run.
     */
    public synchronized void processQueue() {
        // At most one runner per queue, so its transfers never overlap.
        if (runner == null) {
            runner = new Thread(this);
            runner.start();
        }
    }

    /**
     * @return whether transfers of this queue are running or waiting
     */
    public synchronized boolean isBusy() {
        return runner != null;
    }

    public void run() {
        Transfer transfer;
        while ((transfer = next()) != null) {
            try {
                transfer.startWorker();
            } catch (RuntimeException e) {
                transfer.getHost().getTransferPanel().log(e.toString());
            }
            // Polls every 100 ms until the transfer ends; interrupts are ignored.
            while (transfer.isActive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Clearing runner under the same lock as addTransfer means a transfer added once the queue
     * empties starts a new runner.
     */
    private synchronized Transfer next() {
        if (pending.isEmpty()) {
            runner = null;
            return null;
        }
        return (Transfer) pending.remove(0);
    }
}
