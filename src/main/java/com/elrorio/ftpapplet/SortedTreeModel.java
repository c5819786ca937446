/*
 * Tree model that keeps each parent's children ordered by a supplied comparator. Every insertion,
 * including calls to the inherited insertNodeInto, is redirected to a binary search over the
 * parent's current children, and the caller's index is ignored. Children inserted only through
 * this model therefore stay sorted.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

class SortedTreeModel extends DefaultTreeModel {
    /**
     * Receives the new child first and an existing child second. A result of zero or less places
     * the new child before the compared node, so a child that compares equal goes in front of its
     * equals.
     */
    private Comparator comparator;

    public SortedTreeModel(final TreeNode root, final Comparator comparator) {
        super(root);
        this.comparator = comparator;
    }

    public SortedTreeModel(final TreeNode root, final boolean asksAllowsChildren, final Comparator comparator) {
        super(root, asksAllowsChildren);
        this.comparator = comparator;
    }

    public void insertSorted(final MutableTreeNode child, final MutableTreeNode parent) {
        // Calls super directly because calling this.insertNodeInto would loop back into
        // insertSorted.
        super.insertNodeInto(child, parent, this.findInsertIndex(child, parent));
    }

    @Override
    public void insertNodeInto(final MutableTreeNode child, final MutableTreeNode parent, final int index) {
        this.insertSorted(child, parent);
    }

    private int findInsertIndex(final MutableTreeNode child, final MutableTreeNode parent) {
        final boolean controlFlag = FtpController.controlFlag;
        // With controlFlag false: zero children gives index 0, one child gives 0 or 1 from a
        // single compare, and otherwise the search runs over 0..count-1. Example: children [b, d,
        // f] and new child c searches (0,2), middle 1 (d), c<d; then (0,1), middle 0 (b), c>b;
        // then (1,1), c<d, so it returns 1 and c lands between b and d. With the flag true, the
        // child count is returned and the child is appended.
        final int childCount = parent.getChildCount();
        int n = childCount;
        if (!controlFlag) {
            if (n == 0) {
                return 0;
            }
            n = childCount;
        }
        if (!controlFlag) {
            if (n == 1) {
                n = this.comparator.compare(child, parent.getChildAt(0));
                if (!controlFlag) {
                    n = ((n <= 0) ? 0 : 1);
                }
                return n;
            }
            n = this.binarySearchIndex(child, parent, 0, --n);
        }
        return n;
    }

    /**
     * The low==high base case returns low or low+1, so a child greater than every node gets
     * childCount. Example: with [b, d, f], g searches (0,2), middle 1, g>d; then (2,2), g>f, so it
     * returns 3.
     */
    private int binarySearchIndex(final MutableTreeNode child, final MutableTreeNode parent, final int low, final int high) {
        final boolean controlFlag = FtpController.controlFlag;
        int n3 = low;
        int n4 = high;
        if (!controlFlag) {
            if (n3 == n4) {
                int compare = this.comparator.compare(child, parent.getChildAt(low));
                if (!controlFlag) {
                    if (compare <= 0) {
                        return low;
                    }
                    compare = low;
                }
                return compare + 1;
            }
            n3 = low + high;
            n4 = 2;
        }
        // middle rounds down, so middle is always below high when low<high. Both recursive ranges
        // are then strictly smaller, and the recursion ends.
        final int middle = n3 / n4;
        final int comparison = this.comparator.compare(child, parent.getChildAt(middle));
        if (!controlFlag) {
            if (comparison <= 0) {
                return this.binarySearchIndex(child, parent, low, middle);
            }
            return this.binarySearchIndex(child, parent, middle + 1, high);
        }
        return comparison;
    }
}
