/*
 * A JTree over a given model that reports a fixed 200 by 250 pixel preferred viewport, whatever
 * its content, to any enclosing scroll pane.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

class SizedTree extends JTree {
    final FileBrowserDialog owner;

    SizedTree(FileBrowserDialog owner, TreeModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(200, 250);
    }
}
