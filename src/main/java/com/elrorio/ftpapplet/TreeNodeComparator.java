/*
 * Comparator that orders DefaultMutableTreeNode values by the toString() of their user objects,
 * ignoring case, so sorting children this way gives an alphabetical order. Each compared node must
 * hold a non-null user object, because toString() is called on it.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeNodeComparator implements Comparator {
    private static final String errorMessage;

    static {
        // the message is stored XOR-encoded and decoded once at class load
        char[] chars = "".toCharArray();
        int[] keys = { 18, 98, 120, 95, 93 };
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        errorMessage = new String(chars).intern();
    }

    public int compare(Object obj1, Object obj2) {
	if (obj1 instanceof DefaultMutableTreeNode &&
	    obj2 instanceof DefaultMutableTreeNode){
		return ((DefaultMutableTreeNode)obj1).getUserObject()
         .toString()
         .compareToIgnoreCase(((DefaultMutableTreeNode)obj2)
         .getUserObject().toString());
	}
	else {
		// Any argument that is not a DefaultMutableTreeNode, including null, fails with
		// IllegalArgumentException instead of being ordered.
		throw new IllegalArgumentException(errorMessage);
	}
    }
}
