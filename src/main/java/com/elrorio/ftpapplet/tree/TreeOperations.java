/*
 * Declares the operations a tree of ConnectionSettings nodes offers: adding, inserting, moving,
 * renaming, removing and saving nodes, finding them by query, filtering, and reading the root,
 * children, selection and dirty state. Structural and persisting calls declare Exception, so
 * callers must handle failures.
 */
package com.elrorio.ftpapplet.tree;

import java.util.Vector;

public interface TreeOperations {
    public void deleteNode(ConnectionSettings selected);

    public void insertNode(ConnectionSettings newNode, int insertPosition) throws Exception;

    public void renameNode(ConnectionSettings selectedNode,
                           int insertPosition, String newNodeName) throws Exception;

    public ConnectionSettings getRoot();

    /**
     * Returns a raw Vector, so callers cast each element.
     */
    public Vector getChildren();

    public void refresh() throws Exception;

    public String normalizePath(String path);

    public boolean isValidName(String name);

    public void moveNode(ConnectionSettings selectedNode,
                         int insertPosition) throws Exception;

    public void saveNode(ConnectionSettings selectedNode) throws Exception;

    public void setFilter(String filterName);

    public ConnectionSettings getSelected();

    public boolean isDirty();

    public ConnectionSettings findNode(String query);

    public ConnectionSettings createNode(String name);

    public void addNode(ConnectionSettings newNode);

    public void removeNode(ConnectionSettings selectedNode, int row);

    public void saveChanges() throws Exception;
}
