package com.elrorio.ftpapplet.tree;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits the name of a site in place; the site is renamed when the text
 * field loses the focus.
 */
class NodeCellEditor extends DefaultTreeCellEditor {

    final TreePanel panel;

    NodeCellEditor(TreePanel panel, JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
        this.panel = panel;
    }

    @Override
    protected TreeCellEditor createTreeCellEditor() {
        // The base class builds a DefaultCellEditor around a text field, so the cast holds. The
        // focus listener on that field triggers the rename.
        DefaultCellEditor editor = (DefaultCellEditor) super.createTreeCellEditor();
        editor.getComponent().addFocusListener(new RenameFocusHandler(this));
        return editor;
    }
}
