package com.elrorio.util.swing.spinner;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner over {@code long} values between a minimum and a maximum. It starts at the minimum.
 */
public class LongSpinner extends JSpinner {

    /**
     * @param min   smallest value
     * @param max   largest value
     * @param step  increment of the arrow buttons
     */
    public LongSpinner(long min, long max, long step) {
        // Long objects keep the model's values long; min above max throws
        // IllegalArgumentException. E.g. min 0, max 10, step 5 starts at 0 and steps 0, 5, 10.
        super(new SpinnerNumberModel(Long.valueOf(min), Long.valueOf(min), Long.valueOf(max), Long.valueOf(step)));
    }

    /**
     * @return the current value
     */
    public long getLongValue() {
        // Reads through Number, so any numeric type the model holds works.
        return ((Number) getValue()).longValue();
    }

    /**
     * Sets the current value.
     *
     * @param value new value
     */
    public void setValue(long value) {
        // Boxing selects the inherited setValue(Object) instead of calling this method again.
        setValue(Long.valueOf(value));
    }
}
