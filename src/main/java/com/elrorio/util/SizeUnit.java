package com.elrorio.util;

/**
 * The units a size in bytes is formatted in by {@link UnitFormat}.
 */
enum SizeUnit {
    /**
     * Divisors are powers of 1024, e.g. KB is 1024 and MB is 1048576.
     */
    B(1L, "B"),
    KB(1L << 10, "KB"),
    MB(1L << 20, "MB"),
    GB(1L << 30, "GB"),
    TB(1L << 40, "TB");

    final long divisor;
    final String label;

    SizeUnit(long divisor, String label) {
        this.divisor = divisor;
        this.label = label;
    }

    /**
     * Returns the greatest unit that the given size is at least one of.
     *
     * @param bytes the size in bytes
     * @return the unit to format the size in
     */
    static SizeUnit of(double bytes) {
        SizeUnit[] units = values();
        // Scans from the largest unit down and stops before B. Example: 1536 gives KB. Anything
        // below 1024, including negative sizes and NaN, gives B.
        for (int i = units.length - 1; i > 0; i--) {
            if (bytes >= units[i].divisor) {
                return units[i];
            }
        }
        return B;
    }
}
