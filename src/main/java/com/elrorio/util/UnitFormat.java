/*
 * Formats a byte count in a larger unit chosen by SizeUnit.of. It divides the count by that unit's
 * divisor and prints it with a DecimalFormat whose pattern is a digit pattern, a space and the
 * unit label. The one-argument form picks between two built-in patterns depending on whether the
 * divisor is 1, while the two-argument form uses the caller's pattern for every unit.
 */
package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * Formats data to a greater-sized unit
 */
public class UnitFormat
{
	public static String format(double bytes)
    {
        SizeUnit unit = SizeUnit.of(bytes);

        // A divisor of 1 selects pattern strings[1]; any other divisor selects strings[0].
        String digits = unit.divisor == 1L ? strings[1] : strings[0];

        DecimalFormat fmt = new DecimalFormat(digits + " " + unit.label);
        // The value is printed in the chosen unit, that is, the byte count divided by the unit's
        // divisor.
        return fmt.format(bytes / unit.divisor);
    }


    public static String format(double bytes, String digits)
    {
        SizeUnit unit = SizeUnit.of(bytes);
        // A new DecimalFormat is built on each call, and the caller's digits pattern is used for
        // every unit.
        DecimalFormat fmt = new DecimalFormat(digits + " " + unit.label);
        return fmt.format(bytes / unit.divisor);
    }


    /**
     * Both digit patterns are built once when the class loads, by XORing each character with a key
     * that cycles by index modulo 5.
     */
    private static final String[] strings = decodeStrings();

    private static String[] decodeStrings()
    {
        String[] strings = new String[2];
        String string = "".intern();
        char[] chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 50;
            switch (m % 5)
            {
                case 0:
                    c = 19;
                    break;
                case 1:
                    c = 34;
                    break;
                case 2:
                    c = 105;
                    break;
                case 3:
                    c = 90;
                    break;
                case 4:
                    c = 50;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[0] = new String(chars).intern();
        string = "".intern();
        chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 50;
            switch (m % 5)
            {
                case 0:
                    c = 19;
                    break;
                case 1:
                    c = 34;
                    break;
                case 2:
                    c = 105;
                    break;
                case 3:
                    c = 90;
                    break;
                case 4:
                    c = 50;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[1] = new String(chars).intern();
        return strings;
    }

}
