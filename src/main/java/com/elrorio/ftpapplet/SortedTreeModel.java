package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

class SortedTreeModel extends DefaultTreeModel {
    private Comparator comparator;

    public SortedTreeModel(final TreeNode treeNode, final Comparator comparator) {
        super(treeNode);
        this.comparator = comparator;
    }

    public SortedTreeModel(final TreeNode treeNode, final boolean b, final Comparator comparator) {
        super(treeNode, b);
        this.comparator = comparator;
    }

    public void insertSorted(final MutableTreeNode mutableTreeNode, final MutableTreeNode mutableTreeNode2) {
        super.insertNodeInto(mutableTreeNode, mutableTreeNode2, this.findInsertIndex(mutableTreeNode, mutableTreeNode2));
    }

    @Override
    public void insertNodeInto(final MutableTreeNode mutableTreeNode, final MutableTreeNode mutableTreeNode2, final int n) {
        this.insertSorted(mutableTreeNode, mutableTreeNode2);
    }

    private int findInsertIndex(final MutableTreeNode mutableTreeNode, final MutableTreeNode mutableTreeNode2) {
        final boolean controlFlag = FtpController.controlFlag;
        final int childCount = mutableTreeNode2.getChildCount();
        int n = childCount;
        if (!controlFlag) {
            if (n == 0) {
                return 0;
            }
            n = childCount;
        }
        if (!controlFlag) {
            if (n == 1) {
                n = this.comparator.compare(mutableTreeNode, mutableTreeNode2.getChildAt(0));
                if (!controlFlag) {
                    n = ((n <= 0) ? 0 : 1);
                }
                return n;
            }
            n = this.binarySearchIndex(mutableTreeNode, mutableTreeNode2, 0, --n);
        }
        return n;
    }

    private int binarySearchIndex(final MutableTreeNode mutableTreeNode, final MutableTreeNode mutableTreeNode2, final int n, final int n2) {
        final boolean controlFlag = FtpController.controlFlag;
        int n3 = n;
        int n4 = n2;
        if (!controlFlag) {
            if (n3 == n4) {
                int compare = this.comparator.compare(mutableTreeNode, mutableTreeNode2.getChildAt(n));
                if (!controlFlag) {
                    if (compare <= 0) {
                        return n;
                    }
                    compare = n;
                }
                return compare + 1;
            }
            n3 = n + n2;
            n4 = 2;
        }
        final int n5 = n3 / n4;
        final int compare2 = this.comparator.compare(mutableTreeNode, mutableTreeNode2.getChildAt(n5));
        if (!controlFlag) {
            if (compare2 <= 0) {
                return this.binarySearchIndex(mutableTreeNode, mutableTreeNode2, n, n5);
            }
            return this.binarySearchIndex(mutableTreeNode, mutableTreeNode2, n5 + 1, n2);
        }
        return compare2;
    }
}
