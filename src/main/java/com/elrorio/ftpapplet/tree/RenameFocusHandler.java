/*
 * Records the selected node when the rename text field gains focus. On focus loss it renames that
 * node through the panel's controller to the field's text and then refreshes. Any exception raised
 * along the way is shown in a message dialog.
 */
package com.elrorio.ftpapplet.tree;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Renames the edited node when its text field loses focus.
 */
class RenameFocusHandler implements FocusListener {

    final NodeCellEditor editor;
    private ConnectionSettings editedNode;
    private TreePath selectedPath ;

    RenameFocusHandler(NodeCellEditor editor) {
        this.editor = editor;
    }
    
    public void focusGained(FocusEvent e) {
        selectedPath = TreePanel.getTree(editor.panel).getSelectionPath();
        editedNode = new ConnectionSettings((ConnectionSettings) selectedPath.getLastPathComponent());
    }
    
    public void focusLost(FocusEvent e) {
        boolean testMode = ConnectionSettings.testMode;
        
        try {
            Object obj = TreePanel.getController(editor.panel).findNode(editedNode.getNodeName());
            if (!testMode) {
                if (obj == null) {
                    return;
                }
                // Outside test mode the text is read from the event's source, which must be a
                // DefaultTextField or the cast throws.
                obj = e.getSource();
            }
            String renameText = ((DefaultTreeCellEditor.DefaultTextField) obj).getText();
            ConnectionSettings oldNode = TreePanel.getController(editor.panel).findNode(editedNode.getNodeName());

            if (!testMode) {
                // An unchanged name skips both the rename and the refresh.
                if (renameText.equals(editedNode.getNodeName())) {
                    return;
                }

                TreePanel.getController(editor.panel).renameNode(editedNode, -1, renameText);
                // Both the recorded copy and the node found in the tree take the new name, so
                // later lookups by name find the renamed node.
                editedNode.setNodeName(renameText);
                oldNode.setNodeName(renameText);
            }

            TreePanel.getController(editor.panel).refresh();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
    }
}
