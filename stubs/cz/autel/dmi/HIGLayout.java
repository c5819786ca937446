/*
 * Stand-in for an outside layout library that no registry serves: a small grid
 * layout with only the members the program calls. A size above 0 is fixed pixels,
 * 0 (or a row or column not declared) takes the largest preferred size in it;
 * extra width goes to the columns by their weights.
 */
package cz.autel.dmi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class HIGLayout implements LayoutManager2 {

    private final int[] widths;
    private final int[] heights;
    private final Map<Integer, Integer> columnWeights = new HashMap<>();
    private final Map<Component, HIGConstraints> cells = new HashMap<>();

    public HIGLayout(int[] widths, int[] heights) {
        this.widths = widths.clone();
        this.heights = heights.clone();
    }

    public void setColumnWeight(int column, int weight) {
        columnWeights.put(column, weight);
    }

    public void addLayoutComponent(Component component, Object constraints) {
        HIGConstraints given = (HIGConstraints) constraints;
        cells.put(component, new HIGConstraints().rc(given.row, given.column, given.align));
    }

    public void addLayoutComponent(String name, Component component) {
    }

    public void removeLayoutComponent(Component component) {
        cells.remove(component);
    }

    private int[] sizes(int[] declared, boolean columns) {
        int count = declared.length;
        for (HIGConstraints cell : cells.values()) {
            count = Math.max(count, columns ? cell.column : cell.row);
        }
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = i < declared.length ? declared[i] : 0;
        }
        for (Map.Entry<Component, HIGConstraints> entry : cells.entrySet()) {
            int index = (columns ? entry.getValue().column : entry.getValue().row) - 1;
            // A negative declared size gets no special meaning in this stub: it yields the largest
            // preferred size in that column or row, or stays negative if nothing visible sits
            // there. In HIGLayout, a negative size instead copies the size of the column or row it
            // names.
            if (index < declared.length && declared[index] > 0 || !entry.getKey().isVisible()) {
                continue;
            }
            Dimension preferred = entry.getKey().getPreferredSize();
            sizes[index] = Math.max(sizes[index], columns ? preferred.width : preferred.height);
        }
        return sizes;
    }

    private static int sum(int[] sizes) {
        int total = 0;
        for (int size : sizes) {
            total += size;
        }
        return total;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        return new Dimension(sum(sizes(widths, true)) + insets.left + insets.right,
                sum(sizes(heights, false)) + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private static int[] offsets(int[] sizes, Map<Integer, Integer> weights, int start, int room) {
        int totalWeight = 0;
        for (int i = 1; i <= sizes.length; i++) {
            totalWeight += weights.getOrDefault(i, 0);
        }
        int extra = room - sum(sizes);
        int[] offsets = new int[sizes.length + 1];
        offsets[0] = start;
        for (int i = 0; i < sizes.length; i++) {
            int grow = totalWeight > 0 && extra > 0 ? extra * weights.getOrDefault(i + 1, 0) / totalWeight : 0;
            offsets[i + 1] = offsets[i] + sizes[i] + grow;
        }
        return offsets;
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int[] x = offsets(sizes(widths, true), columnWeights, insets.left,
                parent.getWidth() - insets.left - insets.right);
        int[] y = offsets(sizes(heights, false), new HashMap<>(), insets.top,
                parent.getHeight() - insets.top - insets.bottom);
        for (Map.Entry<Component, HIGConstraints> entry : cells.entrySet()) {
            HIGConstraints cell = entry.getValue();
            Dimension preferred = entry.getKey().getPreferredSize();
            int left = x[cell.column - 1], width = x[cell.column] - left;
            int top = y[cell.row - 1], height = y[cell.row] - top;
            boolean l = cell.align.indexOf('l') >= 0, r = cell.align.indexOf('r') >= 0;
            boolean t = cell.align.indexOf('t') >= 0, b = cell.align.indexOf('b') >= 0;
            int w = l && r ? width : Math.min(preferred.width, width);
            int h = t && b ? height : Math.min(preferred.height, height);
            int cx = l ? left : r ? left + width - w : left + (width - w) / 2;
            int cy = t ? top : b ? top + height - h : top + (height - h) / 2;
            entry.getKey().setBounds(cx, cy, w, h);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
