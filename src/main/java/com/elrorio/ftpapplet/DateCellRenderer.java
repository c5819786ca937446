/*
 * Formats Date cell values as a short date and short time in the default locale. Any other value,
 * null included, falls through to the default renderer.
 */
package com.elrorio.ftpapplet;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the date column of a file table as date and time.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

    /**
     * One format per renderer instance, used only from setValue.
     */
    private DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public DateCellRenderer(FtpController controller) {
        controller.applyFont(this);
    }

    protected void setValue(Object value) {
        if (value instanceof Date) {
            setText(format.format((Date) value));
        } else {
            super.setValue(value);
        }
    }
}
