/*
 * Stand-in for an outside layout library that no registry serves: the cell
 * constraint that HIGLayout reads, with only the members the program calls.
 */
package cz.autel.dmi;

public class HIGConstraints {

    int row = 1;
    int column = 1;
    String align = "";

    /** Sets the 1-based cell; the component keeps its preferred size, centred. */
    public HIGConstraints rc(int row, int column) {
        return rc(row, column, "");
    }

    /** Sets the 1-based cell; align holds the sides (l, r, t, b) the component sticks to. */
    public HIGConstraints rc(int row, int column, String align) {
        this.row = row;
        this.column = column;
        this.align = align;
        return this;
    }
}
