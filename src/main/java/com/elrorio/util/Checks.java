package com.elrorio.util;

/** The checks of {@link Preconditions} under the name some callers use. */
public class Checks extends Preconditions {
}
