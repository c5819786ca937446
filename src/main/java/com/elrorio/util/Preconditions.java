package com.elrorio.util;

/** The checks of {@link Preconditions2} under the name some callers use. */
public class Preconditions extends Preconditions2 {
}
