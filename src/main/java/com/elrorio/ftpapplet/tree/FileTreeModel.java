package com.elrorio.ftpapplet.tree;

import javax.swing.tree.DefaultTreeModel;

/**
 * The model of the site tree: the sites are the children of the root.
 */
public class FileTreeModel extends DefaultTreeModel {

    private TreeOperations controller;

    /**
     * @param controller the site list behind the tree
     * @param root       the root of the sites
     */
    public FileTreeModel(TreeOperations controller, ConnectionSettings root) {
        super(root);
        this.controller = controller;
    }

    /**
     * Appends a site to the root.
     *
     * @param node the site
     * @return the site
     */
    public ConnectionSettings addNode(ConnectionSettings node) {
        // Inserting at the child count appends the site. It also fires the insert event, so the
        // tree view shows the new node.
        insertNodeInto(node, (ConnectionSettings) getRoot(), getChildCount(getRoot()));
        return node;
    }

    /**
     * @param node a site
     * @return its index under the root
     */
    public int getNodeIndex(ConnectionSettings node) {
        return getIndexOfChild(getRoot(), node);
    }

    /**
     * @param name the name of a site
     * @return the index where a site of that name belongs among the sites,
     *         in the order of their names
     */
    public int getIndexForName(String name) {
        int count = getChildCount(getRoot());
        for (int i = 0; i < count; i++) {
            ConnectionSettings node = (ConnectionSettings) getChild(getRoot(), i);
            // The comparison ignores case. A name equal to an existing one goes after it. For
            // example, among "alpha" and "delta", "Beta" gets index 1. A site with a null name
            // throws NullPointerException.
            if (name.compareToIgnoreCase(node.getNodeName()) < 0) {
                return i;
            }
        }
        return count;
    }

    /**
     * Hands a filter to the site list and reloads the tree.
     *
     * @param filter the filter
     */
    public void setFilter(String filter) {
        controller.setFilter(filter);
        // The site list now yields other children, so the whole tree is rebuilt from the root.
        reload();
    }
}
