package com.elrorio.ftpapplet;

import com.elrorio.util.UnitFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the size column of a file table in the unit that fits the size.
 */
public class FileCellRenderer extends DefaultTableCellRenderer {

    public FileCellRenderer(FtpController controller) {
        // Right-aligned so the sizes in a column line up.
        setHorizontalAlignment(SwingConstants.RIGHT);
        controller.applyFont(this);
    }

    protected void setValue(Object value) {
        // Only Long values are shown as a size with a unit; anything else, such as null, is shown
        // as the default renderer shows it.
        if (value instanceof Long) {
            setText(UnitFormat.format(((Long) value).doubleValue()));
        } else {
            super.setValue(value);
        }
    }
}
