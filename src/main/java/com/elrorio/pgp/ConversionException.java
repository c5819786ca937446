/*
 * Checked exception that KeyConverter.convertKey declares, with the four usual constructor forms
 * for a message and a cause.
 */
package com.elrorio.pgp;

public class ConversionException extends Exception {
    public ConversionException() {
        super();
    }

    public ConversionException(String message) {
        super(message);
    }
    
    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public ConversionException(Throwable cause) {
        super(cause);
    }
}
