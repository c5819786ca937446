/*
 * Defines four fixed levels, each pairing a display name with a rank from 1 to 4, built once in
 * the static block; hashing, ordering and toString derive from those fields.
 */
package com.elrorio.util;

public final class Level2 implements Comparable {

    public static final Level2 LEVEL_1;
    public static final Level2 LEVEL_2;
    public static final Level2 LEVEL_3;
    public static final Level2 LEVEL_4;

    static {
        String[] strings = {"", "", "", ""};
        LEVEL_1 = new Level2(strings[1], 1);
        LEVEL_2 = new Level2(strings[0], 2);
        LEVEL_3 = new Level2(strings[2], 3);
        LEVEL_4 = new Level2(strings[3], 4);
    }

    private String name;
    private int    value;

    /**
     * Rejects a null name via Checks.notNull; as the class is final, only code in this package can
     * call it.
     */
    protected Level2(String name, int value) {
        Checks.notNull(name);

        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders by rank: LEVEL_1 against LEVEL_3 gives -1.
     */
    public int compareTo(Object o) {
        boolean flag = Flags.enabled;
        Level2 level = (Level2) o;

        if (!flag) {
            if (value > level.value)
                return 1;
        }

        if (value < level.value) {
            return -1;
        }

        return 0;
    }
}
