package com.elrorio.ftpapplet;

import java.awt.Color;

/**
 * Makes colors from their text form, as "#RRGGBB", "0xRRGGBB" or a decimal
 * RGB number.
 */
public class ColorFactory {

    /**
     * @param text the color as text
     * @return the color, or null when the text is empty or not a color
     */
    public static Color fromString(String text) {
        // Text of only whitespace counts as empty.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            // Color.decode reads hex and decimal forms, so "#FF0000", "0xFF0000" and "16711680"
            // all give red.
            return Color.decode(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
