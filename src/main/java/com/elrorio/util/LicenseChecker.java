/*
 * Validates the key held in licenseKey and records the reasons for a rejection in a log that
 * getLog returns. isValid accepts one special key shape at once. Any other key is XOR-decoded with
 * xorKey and must split into four tokens: product name, sub-product, start millis and end millis.
 * The labeled block check lets each branch jump to the final reporting. There, the expired and
 * valid flags become a log message and the boolean result.
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseChecker {

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * The key that isValid examines; it starts as STRINGS[0].
     */
    private String licenseKey = STRINGS[0];
    private char xorKey = 'j';
    /**
     * isValid appends to this buffer and never clears it, so messages from repeated calls
     * accumulate.
     */
    private StringBuffer log = new StringBuffer();

    public LicenseChecker() {
    }

    public boolean isValid() {
        boolean valid = true, expired = false;
        String productName = null;
        Date end = null;
        check:
        {
            try {
                String licKey;
                // A key of nine characters ending in STRINGS[9] is accepted without decoding or
                // date checks.
                if (licenseKey.length() == 9 && licenseKey.endsWith(STRINGS[9]))
                    return true;
                else
                    licKey = encodeWithKey(licenseKey, xorKey);
                StringTokenizer st = new StringTokenizer(licKey, "");
                int numTokens = st.countTokens();
                // Any token count other than four marks the key invalid.
                if (numTokens == 4) {
                    productName = st.nextToken();
                    String subProductName = st.nextToken();
                    try {
                        // Tokens three and four are read as epoch milliseconds; a non-numeric
                        // value ends in the NumberFormatException handler below.
                        Date start = new Date(Long.parseLong(st.nextToken()));
                        end = new Date(Long.parseLong(st.nextToken()));
                        Date todaysDate = new Date();
                        // An end date before the start date clears valid but does not stop the
                        // checks, so a later break still ends in the invalid branch.
                        if (end.before(start)) {
                            valid = false;
                            log.append(STRINGS[3] + end.toString() + STRINGS[5]);
                        }
                        // A non-empty sub-product skips both the expiry check and the 60-day
                        // limit, leaving only the date-order check to apply.
                        if (!subProductName.equals(""))
                            break check;
                        if (todaysDate.after(end)) {
                            expired = true;
                            break check;
                        }
                        // with an empty sub-product the end date may lie at most 60 days ahead
                        if (end.getTime() - todaysDate.getTime() <= 5184000000L)
                            break check;
                        // Reached only with an empty sub-product and an end date more than 60 days
                        // ahead.
                        valid = false;
                        log.append(STRINGS[1] + todaysDate.toString() + STRINGS[7]);
                    } catch (NumberFormatException e) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            } catch (Exception e) {
                valid = false;
            }
        }
        // Expiry is reported before invalidity, so an expired key gets the expiry message even
        // when valid is also false. end is non-null here because expired is only set after end is
        // parsed.
        if (expired) {
            log.append(STRINGS[2] + productName + STRINGS[6]);
            log.append(end.toString());
            log.append(STRINGS[8]);
            return false;
        }
        if (!valid) {
            log.append(STRINGS[2] + productName + STRINGS[4]);
            return false;
        }
        return true;
    }

    /**
     * XOR with one char is its own inverse, so this method and encodeWithKey return the same
     * output. For example, 'a' (97) ^ 'j' (106) gives 11, and XORing 11 with 106 gives 97 back.
     */
    public String decodeWithKey(String s, char key) {
        char c[] = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] ^= key;
        }
        return new String(c);
    }

    public String encodeWithKey(String s, char key) {
        char c[] = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] ^= key;
        }
        return new String(c);
    }

    public String getLog() {
        return log.toString();
    }

    /**
     * Same position-cycled XOR as Duration.decode, but with its own five keys.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
