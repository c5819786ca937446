package com.elrorio.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A thread-safe message queue. Queuing and dequeuing messages will be thread-safe.
 */
public class MessageQueue {

    // collection of messages in the queue
    private Vector items;

    /**
     * Creates a message queue.
     */
    public MessageQueue() {
        this.items = new Vector();
    }

    /**
     * Adds an object to this message queue.
     *
     * @param o message object
     */
    public synchronized void enqueue(Object o) {
        items.addElement(o);
        notify();
    }

    /**
     * Pulls a message object out of this queue. If the queue is empty, then
     * null will be returned.
     *
     * @return enqued object, if any.
     */
    public synchronized Object dequeue() {
        Object o = items;
        if (!Flags.enabled) {
            if (items.size() == 0) {
                return null;
            }
            o = items.firstElement();
        }

        items.removeElementAt(0);

        return o;
    }

    public synchronized Enumeration drainAll() {
        Enumeration values = ((Vector) items.clone()).elements();
        items.removeAllElements();
        return values;
    }
}
