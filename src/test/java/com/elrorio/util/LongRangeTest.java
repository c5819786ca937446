/*
 * Checks a closed range of longs that hands out values from its lower and upper ends, along with
 * its copy constructor, equals and hashCode.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class LongRangeTest {

    @Test
    void takesValuesFromBothEnds() {
        LongRange range = new LongRange(1, 5);
        assertEquals(1, range.takeLower());
        assertEquals(5, range.takeUpper());
        assertEquals(2, range.takeLower());
        assertEquals(4, range.takeUpper());
        // After taking 1, 5, 2 and 4, both bounds sit at 3, the only value left.
        assertEquals(3, range.getLower());
        assertEquals(3, range.getUpper());
        LongRange rest = new LongRange(range);
        assertEquals(range, rest);
        assertEquals(range.hashCode(), rest.hashCode());
        // The copy is independent: taking from it changes only its own bounds, so it no longer
        // equals the original.
        rest.takeLower();
        assertNotEquals(range, rest);
    }
}
