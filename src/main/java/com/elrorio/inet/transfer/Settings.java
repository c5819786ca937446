/*
 * Holds a single global debug switch as a mutable static field.
 */
package com.elrorio.inet.transfer;

public class Settings {

    public static boolean debug;
}
