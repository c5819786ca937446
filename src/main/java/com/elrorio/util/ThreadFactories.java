package com.elrorio.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * Returns a factory of threads named by the given prefix and a running number.
     *
     * @param namePrefix the start of the name of each thread
     * @return the thread factory
     */
    public static ThreadFactory newFactory(final String namePrefix) {
        // The default factory supplies a non-daemon thread of normal priority. Only its name is
        // replaced.
        final ThreadFactory factory = Executors.defaultThreadFactory();
        // Each factory has its own counter, so its first thread is named prefix + "1". Being
        // atomic, concurrent calls still get distinct numbers.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            public Thread newThread(Runnable task) {
                Thread thread = factory.newThread(task);
                thread.setName(namePrefix + count.incrementAndGet());
                return thread;
            }
        };
    }
}
