/*
 * Carries SSH transport failures as IOExceptions. The constructor that wraps another exception
 * builds its text from two fixed strings, the cause's class name and the cause's message, and then
 * records that exception as the cause.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException extends IOException {

    /**
     * Two fragments used only by the wrapping constructor: slot 1 goes before the class name and
     * slot 0 between the class name and the message.
     */
    private static final String[] strings;

    static {
        // Uses the same per-character XOR scheme as the other classes but with its own five keys,
        // picked by index mod 5.
        String[] container = new String[2];
        int length;
        char[] chars1;
        int intValue;
        char c;
        int i2;
        char[] chars2 = "".toCharArray();
        int length2 = chars2.length;
        int i3 = 0;
        char[] chars3 = chars2;
        while (true) {
            length = length2;
            if (length2 <= i3) {
                break;
            }
            chars1 = chars3;
            intValue = i3;
            c = chars1[intValue];
            switch (i3 % 5) {
                case 0:
                    i2 = 86;
                    break;
                case 1:
                    i2 = 30;
                    break;
                case 2:
                    i2 = 56;
                    break;
                case 3:
                    i2 = 112;
                    break;
                default:
                    i2 = 48;
                    break;
            }
            chars1[intValue] = (char) (c ^ i2);
            i3++;
            length2 = length;
        }
        String str = new String(chars3).intern();
        int i4 = length;
        container[0] = str;
        char[] chars4 = "".toCharArray();
        int length3 = chars4.length;
        int i5 = 0;
        char[] chars5 = chars4;
        while (true) {
            length = length3;
            if (length3 <= i5) {
                break;
            }
            chars1 = chars5;
            intValue = i5;
            c = chars1[intValue];
            switch (i5 % 5) {
                case 0:
                    i2 = 86;
                    break;
                case 1:
                    i2 = 30;
                    break;
                case 2:
                    i2 = 56;
                    break;
                case 3:
                    i2 = 112;
                    break;
                default:
                    i2 = 48;
                    break;
            }
            chars1[intValue] = (char) (c ^ i2);
            i5++;
            length3 = length;
        }
        String str3 = new String(chars5).intern();
        int i6 = length;
        container[1] = str3;
        strings = container;
    }


    public TransportException() {
    }

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Exception ex) {
        // If ex.getMessage() returns null, string concatenation adds the text "null". A null ex
        // throws NullPointerException at getClass before any cause is set.
        this(strings[1] + ex.getClass().getName() + strings[0] + ex.getMessage());
        // The message constructor sets no cause, so this first initCause call succeeds.
        initCause(ex);
    }

}
