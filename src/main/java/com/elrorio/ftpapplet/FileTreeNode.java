package com.elrorio.ftpapplet;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A folder of the folder picker: a visited remote path or a local root.
 */
class FileTreeNode extends DefaultMutableTreeNode {

    final FileBrowserDialog owner;

    /**
     * False unless setLocalRoot is called.
     */
    private boolean localRoot;

    FileTreeNode(FileBrowserDialog owner, String path) {
        // The path string is the user object, which toString returns for the tree to show.
        super(path);
        this.owner = owner;
    }

    FileTreeNode(FileBrowserDialog owner, File file) {
        // Uses the path as given, not its absolute form.
        this(owner, file.getPath());
    }

    void setLocalRoot(boolean localRoot) {
        this.localRoot = localRoot;
    }

    /**
     * @return whether this is one of the local roots, drawn with their own
     *         icon
     */
    boolean isLocalRoot() {
        return localRoot;
    }

    public String toString() {
        return (String) getUserObject();
    }
}
