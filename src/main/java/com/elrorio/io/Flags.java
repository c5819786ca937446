/*
 * Holds a single public static int, shared process-wide and starting at zero.
 */
package com.elrorio.io;

public class Flags {

    public static int value;
}
