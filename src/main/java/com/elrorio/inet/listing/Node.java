package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * Base of the events a session hands to its {@link FactVisitor} listeners;
 * each subclass calls back the visitor method for its own type.
 */
public abstract class Node extends EventObject {

    /**
     * source must not be null; EventObject throws IllegalArgumentException if it is.
     */
    public Node(Object source) {
        super(source);
    }

    /**
     * Calls the method of the visitor that takes this kind of node.
     *
     * @param visitor the listener, ignored when null
     */
    public abstract void accept(FactVisitor visitor);
}
