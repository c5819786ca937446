/*
 * Renders file browser tree rows. The default renderer sets the text and selection colours, and
 * then the icon is replaced. Nodes that report themselves as a local root get one classpath image,
 * and other nodes get another. Both image paths are built once at class load and resolved relative
 * to FileBrowserDialog's class.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeNodeRenderer extends DefaultTreeCellRenderer {
    final FileBrowserDialog owner;
    /**
     * Index 1 holds the root icon path and index 0 the path for other nodes. Each is built by
     * XORing characters with a five-value key chosen by position mod 5.
     */
    private static final String[] strings;

    static {
        final String[] s = new String[2];
        final String[] encoded = { "", "" };
        for (int k = 0; k < encoded.length; ++k) {
            final char[] array = encoded[k].toCharArray();
            for (int i = 0; i < array.length; ++i) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 63;
                        break;
                }
                array[i] ^= (char) key;
            }
            s[k] = new String(array).intern();
        }
        strings = s;
    }

    TreeNodeRenderer(final FileBrowserDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        // Calling super first sets the text, colours and default icon, so the setIcon calls below
        // change only the icon. The renderer returns itself so one instance paints every row.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (this.isLocalRoot(value)) {
            // A new ImageIcon is built from the resource each time a row is painted.
            this.setIcon(new ImageIcon(FileBrowserDialog.class.getResource(TreeNodeRenderer.strings[1])));
            // With controlFlag true, a local root falls through and ends up with the non-root
            // icon.
            if (!FtpController.controlFlag) {
                return this;
            }
        }
        this.setIcon(new ImageIcon(FileBrowserDialog.class.getResource(TreeNodeRenderer.strings[0])));
        return this;
    }

    private boolean isLocalRoot(final Object value) {
        // Assumes every value in the tree is a FileTreeNode. Any other node type throws
        // ClassCastException.
        final FileTreeNode node = (FileTreeNode) value;
        return node.isLocalRoot();
    }
}
