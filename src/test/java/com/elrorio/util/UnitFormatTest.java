/*
 * Checks that byte sizes are shown in the largest unit reached, using the given decimal pattern:
 * 1023 stays in bytes and 1024 becomes 1.0 KB.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnitFormatTest {

    @Test
    void formatsSizeInGreatestUnit() {
        assertEquals("1023 B", UnitFormat.format(1023, "0"));
        assertEquals("1.0 KB", UnitFormat.format(1024, "0.0"));
        assertEquals("1.5 MB", UnitFormat.format(1.5 * 1024 * 1024, "0.0"));
        // 1L << 40 bytes is one TB. The value stays at 2048 TB, so no unit above TB is used.
        assertEquals("2048.00 TB", UnitFormat.format(2048.0 * (1L << 40), "0.00"));
    }
}
