/*
 * Paints an 8-by-8 filled triangle in the component's foreground colour, or in gray when there is
 * no component.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small arrow shown in a sorted column header: 1 points up (ascending),
 * 0 points down (descending).
 */
public class SortIcon implements Icon {

    private static final int SIZE = 8;

    private int direction;

    public SortIcon(int direction) {
        this.direction = direction;
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color color = (c == null) ? Color.GRAY : c.getForeground();
        g.setColor(color);
        int[] xs = {x, x + SIZE / 2, x + SIZE};
        // Direction 1 puts the apex at y+1 and the base at y+6, pointing up. Any other value swaps
        // them, so only 1 points up.
        int[] ys = (direction == 1)
                ? new int[]{y + SIZE - 2, y + 1, y + SIZE - 2}
                : new int[]{y + 1, y + SIZE - 2, y + 1};
        g.fillPolygon(xs, ys, 3);
    }
}
