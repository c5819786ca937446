/*
 * Holds one fact line as a Node: a label, a value and trailing text, all set only in the
 * constructor and exposed through getters. accept passes the line to the visitor's visit method
 * and does nothing when the visitor is null. toString interleaves three entries from its own
 * decoded string table with the label, value and tail.
 */
package com.elrorio.inet.listing;

public class FactLine extends Node {
    private String label;
    private String value;
    private String tail;

    public FactLine(Object source, String label, String value, String tail) {
        super(source);
        this.label = label;
        this.value = value;
        this.tail = tail;
    }

    @Override
    public void accept(FactVisitor visitor) {
        if (visitor == null) {
            return;
        }
        visitor.visit(this);
    }

    public String getTail() {
        return tail;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The order is strings[1], label, strings[2], value, strings[0], tail; the table is built
        // during class initialization, before any instance can exist.
        return new StringBuffer()
                .append(strings[1])
                .append(label)
                .append(strings[2])
                .append(value)
                .append(strings[0])
                .append(tail)
                .toString();
    }

    /**
     * Filled by the static block below with three entries, read only by toString.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] strs = new String[3];
        char[] chars;
        int len;
        int i;
        char[] ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 4 : 106 : 18 : 54));
        }
        strs[0] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 4 : 106 : 18 : 54));
        }
        strs[1] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 4 : 106 : 18 : 54));
        }
        strs[2] = new String(ac).intern();

        strings = strs;
    }
}
