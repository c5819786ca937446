/*
 * Holds one string, built once in the static block by XOR-ing each character of a literal with a
 * repeating five-value key.
 */
package com.elrorio.ftpapplet.tree;

public class StringConstants {
    public static String value;

    static {
        char[] cipherArray = "".toCharArray();
        for (int i = 0, l = cipherArray.length; i < l; i++) {
            cipherArray[i] = (char)(cipherArray[i] ^ new int[]{0x22, 0x50, 0x7c, 0x6d, 0x6d}[i % 5]);
        }
        value = new String(cipherArray).intern();
    }
}
