/*
 * Checked exception that every PgpFactory creation method declares, with the four usual
 * constructor forms for a message and a cause.
 */
package com.elrorio.pgp;

public class PgpFactoryException extends Exception {
    public PgpFactoryException() {
        super();
    }

    public PgpFactoryException(String message) {
        super(message);
    }
    
    public PgpFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public PgpFactoryException(Throwable cause) {
        super(cause);
    }
}
