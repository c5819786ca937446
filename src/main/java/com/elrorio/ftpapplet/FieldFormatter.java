package com.elrorio.ftpapplet;

import java.util.StringTokenizer;

/**
 * Writes a list of values as the text of one field, and reads it back.
 */
public class FieldFormatter {

    /**
     * @param values the values
     * @return the values, separated by commas
     */
    public static String format(String[] values) {
        // Joins with a comma and a blank: {"a", "b"} gives "a, b"; an empty array gives an empty
        // string.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(values[i]);
        }
        return text.toString();
    }

    /**
     * @param text values separated by commas or blanks
     * @return the values
     */
    public static String[] parseList(String text) {
        // Commas, blanks and tabs all separate, and runs of them count as one, so "a, b" reads
        // back as {"a", "b"}; empty text gives an empty array.
        StringTokenizer tokens = new StringTokenizer(text, ", \t");
        String[] values = new String[tokens.countTokens()];
        for (int i = 0; i < values.length; i++) {
            values[i] = tokens.nextToken();
        }
        return values;
    }
}
