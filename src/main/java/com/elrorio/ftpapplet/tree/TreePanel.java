/*
 * Shows connection entries as a single-selection, editable Swing tree inside a scroll pane, backed
 * by a FileTreeModel built from the root that a TreeOperations controller supplies. Each add,
 * delete, insert or rename goes to both the controller and the model, then calls
 * controller.saveChanges and moves the selection to the affected path. Selecting the root notifies
 * the SelectionClearListeners registered through addRefreshListener. Other classes in the package
 * reach the tree, the controller and refresh notification through static accessors, and the static
 * initializer fills the icon path and labels before any panel is built.
 */
package com.elrorio.ftpapplet.tree;

import com.elrorio.ftpapplet.SideToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreePanel extends JPanel
{

    /**
     * Creates a TreePanel
     * @param controller the tree operations defined for this tree
     */
    public TreePanel(TreeOperations controller)
    {
        // The layout must exist before buildUi adds the scroll pane, which is placed using
        // labels[0] as its constraint name.
        this.setLayout(new BorderLayout());
        this.controller = controller;
        this.buildUi();
    }


    private void buildUi()
    {
        this.root = this.controller.getRoot();
        // The model gets the same controller and root object, so the controller and the model work
        // on one shared node tree.
        this.treeModel = new FileTreeModel(this.controller, this.root);
        this.tree = new JTree(this.treeModel);
        this.tree.setFocusable(true);
        // Width is pinned at 150 pixels while the height follows the tree's own preferred height;
        // addNewNode and deleteSelectedNode redo this after each change.
        this.tree.setPreferredSize(new Dimension(150, this.tree.getPreferredSize().height));
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // One icon is used for leaf, closed and open nodes, so every node looks the same; the
        // resource is resolved relative to the SideToolbar class.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        ImageIcon icon = new ImageIcon(SideToolbar.class.getResource(TreePanel.iconResource));
        renderer.setLeafIcon(icon);
        renderer.setClosedIcon(icon);
        renderer.setOpenIcon(icon);
        this.tree.setCellRenderer(renderer);
        this.scrollPane = new JScrollPane(this.tree);
        this.add(TreePanel.labels[0], this.scrollPane);
        this.setOpaque(true);
        this.tree.setEditable(true);
        // Selecting a path does not expand it.
        this.tree.setExpandsSelectedPaths(false);
        this.tree.addTreeSelectionListener(new RootSelectionListener(this));
        // The editor is given the renderer already installed, so it must be created after
        // setCellRenderer.
        NodeCellEditor cellEditor = new NodeCellEditor(this, this.tree, (DefaultTreeCellRenderer)this.tree.getCellRenderer());
        this.tree.setCellEditor(cellEditor);
        // With this setting, an edit that is interrupted, for example by a selection change, is
        // committed rather than discarded.
        this.tree.setInvokesStopCellEditing(true);
        // Runs last, once the tree, model and editor exist, because it selects through the tree
        // and fires a refresh.
        this.selectRootNode();
    }


    /**
     * Selects the root node and notifies the refresh listeners
     */
    public void selectRootNode()
    {
        TreePath path = new TreePath(this.root.getPath());
        this.tree.setSelectionPath(path);
        // Listeners are notified even when the root was already selected.
        this.fireRefresh();
    }

    /**
     * Creates a new node through the controller, adds it to the model and starts editing it.
     * @return the TreePath to new selection (enables to start editor)
     * @throws Exception if the controller or the model fails
     */
    public TreePath addNewNode() throws Exception
    {
        // Clearing the fixed preferred size and revalidating lets the JTree measure its height
        // again once the new row exists.
        this.tree.setPreferredSize(null);
        this.tree.invalidate();
        this.tree.validate();
        this.tree.repaint();
        // The controller creates the node with labels[1] as its name, the model inserts it and
        // returns the ConnectionSettings it holds, and that same object is then passed to
        // controller.addNode before saveChanges.
        ConnectionSettings newNode = this.treeModel.addNode(this.controller.createNode(TreePanel.labels[1]));
        TreePath path = new TreePath(newNode.getPath());
        this.controller.addNode(newNode);
        this.controller.saveChanges();
        // The 150-pixel width is restored with a height that now counts the new row.
        this.tree.setPreferredSize(new Dimension(150, this.tree.getPreferredSize().height));
        final JScrollBar vertical = this.scrollPane.getVerticalScrollBar();
        // Scrolls to the bottom first; scrollPathToVisible then adjusts to the new row.
        vertical.setValue(vertical.getMaximum());
        this.tree.invalidate();
        this.tree.validate();
        this.tree.repaint();
        this.tree.setSelectionPath(path);
        this.tree.scrollPathToVisible(path);
        // Editing starts last so the user can type a name at once; the returned path lets callers
        // reselect it later through selectPath.
        this.tree.startEditingAtPath(path);
        return path;
    }

    /**
     * Selects path provided in argument and starts editing mode on it
     * @param path the path to select
     */
    public void selectPath(TreePath path)
    {
        this.tree.setSelectionPath(path);
        this.tree.scrollPathToVisible(path);
        this.tree.startEditingAtPath(path);
    }

    /**
     * Deletes selected Node from this filemodel.
     * <BR><EM>Note that the root connection cannot be deleted</EM>
     * @throws Exception if the controller or the model fails
     */
    public void deleteSelectedNode() throws Exception
    {
        // With skipNullChecks false, an empty selection returns with nothing changed; with it
        // true, the node is read but the method only repaints and returns, removing nothing.
        boolean skipNull = ConnectionSettings.skipNullChecks;
        int row = 0;
        TreePath selectedPath = this.tree.getSelectionPath();
        if(!skipNull)
        {
            if(selectedPath == null)
                return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
        MutableTreeNode parent = (MutableTreeNode)node.getParent();
        ConnectionSettings nodeValue = ((ConnectionSettings)selectedPath.getLastPathComponent());
        if(skipNull)
        {
            this.tree.repaint();
            return;
        }
        // The root has no parent, so it is never removed; for it only the size reset and repaint
        // below run.
        if(parent != null)
        {
            this.tree.setPreferredSize(null);
            this.tree.invalidate();
            this.tree.validate();
            this.tree.repaint();
            // The row is read while the node is still in the model and passed to the controller
            // before the model removal, so both sides use the same index.
            row = this.treeModel.getNodeIndex(nodeValue);
            this.controller.removeNode(nodeValue, row);
            this.treeModel.removeNodeFromParent(node);
            this.controller.saveChanges();
            // After removal the selection falls back to the root and the refresh listeners are
            // notified.
            this.selectRootNode();
        }
        this.tree.setPreferredSize(new Dimension(150, this.tree.getPreferredSize().height));
        this.tree.invalidate();
        this.tree.validate();
        this.tree.repaint();
    }

    /**
     * Adds the provided node to the model and selects it
     * @param newNode the node to add
     * @throws Exception if the controller or the model fails
     */
    public void insertNode(ConnectionSettings newNode) throws Exception
    {
        TreePath selectedPath = this.tree.getSelectionPath();
        if(!ConnectionSettings.skipNullChecks)
        {
            if(selectedPath == null)
                return;
        }
        DefaultMutableTreeNode selectedNode = ((DefaultMutableTreeNode)selectedPath.getLastPathComponent());
        MutableTreeNode parent = (MutableTreeNode)selectedNode.getParent();
        // The controller inserts at the index the model reports for the new node's name; the model
        // itself is not handed the node here, so reload(parent) is what refreshes the view.
        int index = this.treeModel.getIndexForName(newNode.getNodeName());
        this.controller.insertNode(newNode, index);
        this.controller.saveChanges();
        // Reloads the parent of the currently selected node, not of the new node.
        this.treeModel.reload(parent);
        TreePath path = new TreePath(newNode.getPath());
        this.tree.setSelectionPath(path);
        this.tree.scrollPathToVisible(new TreePath(newNode.getPath()));
    }

    /**
     * Asks for a new name and renames the selected Node.
     * @throws Exception if the model fails
     */
    public void renameSelectedNode() throws Exception
    {
        boolean skipNull = ConnectionSettings.skipNullChecks;
        TreePath selectedPath = this.tree.getSelectionPath();
        if(!skipNull)
        {
            if(selectedPath == null)
                return;
        }
        ConnectionSettings selectedNode = ((ConnectionSettings)selectedPath.getLastPathComponent());
        // The dialog is preset with the current name and returns null when cancelled.
        String newName = JOptionPane.showInputDialog(this.getParent(), TreePanel.labels[2], selectedNode.getNodeName());
        if(!skipNull)
        {
            if(newName == null)
                return;
        }
        // An empty name leaves the node unchanged.
        if(!newName.equals(""))
        {
            this.controller.renameNode(selectedNode, -1, newName);
            // After the controller renames the node, the whole model is reloaded and the same node
            // object is reselected through its path.
            this.treeModel.reload();
            TreePath path = new TreePath(selectedNode.getPath());
            this.tree.setSelectionPath(path);
            this.tree.scrollPathToVisible(new TreePath(selectedNode.getPath()));
        }
    }

    /**
     * Enables this selectionListener to be notified of SelectionEvents on this TreePanel
     * @param listener the listener to add
     */
    public void addSelectionListener(TreeSelectionListener listener)
    {
        this.tree.addTreeSelectionListener(listener);
    }


    /**
     * Notifies the registered listeners that the selection has been reset.
     * Other classes reach it through notifyRefresh.
     */
    private void fireRefresh()
    {
        boolean skipNull = ConnectionSettings.skipNullChecks;
        // The list is raw, so each entry is cast here; with skipNullChecks true only the first
        // listener is notified.
        for (SelectionClearListener listener : (List<SelectionClearListener>) this.refreshListeners)
        {
            listener.onSelectionCleared();
            if(skipNull)
                break;
        }
    }


    /**
     * Adds a RefreshListener for notification of refresh events; null is ignored
     * @param listener the listener to add
     */
    public void addRefreshListener(SelectionClearListener listener)
    {
        // Skipping null means fireRefresh never calls through a null entry; duplicates are kept
        // and notified once per registration.
        if(listener != null)
        {
            this.refreshListeners.add(listener);
        }
    }

    /**
     * Controls the treeEditability through this method
     * @param editable whether the tree can be edited
     */
    public void setTreeEditable(boolean editable)
    {
        this.tree.setEditable(editable);
    }

    /**
     * Sets this tree filter to provided filter
     * @param filter the filter
     */
    protected void applyFilter(String filter)
    {
        // Filtering is handled entirely by FileTreeModel.
        this.treeModel.setFilter(filter);
    }

    /**
     * Package-level static access points; notifyRefresh is the only route to the private
     * fireRefresh from outside this class.
     */
    static void notifyRefresh(TreePanel panel)
    {
        panel.fireRefresh();
    }

    static JTree getTree(TreePanel panel)
    {
        return panel.tree;
    }

    static TreeOperations getController(TreePanel panel)
    {
        return panel.controller;
    }


    
    private JTree tree;
    protected ConnectionSettings root;
    static final int DIALOG_WIDTH = 460;
    static final int DIALOG_HEIGHT = 300;
    static final int PANEL_HEIGHT = 340;
    static final int PANEL_WIDTH = 640;
    private TreeOperations controller;
    private FileTreeModel treeModel;
    /**
     * Set once by the static initializer and used as the resource path of the node icon.
     */
    private static final String iconResource;
    private List refreshListeners = new ArrayList();
    private JScrollPane scrollPane = null;
    /**
     * Holds three entries: [0] is the layout constraint for the scroll pane, [1] the name for new
     * nodes, [2] the rename dialog prompt.
     */
    private static final String[] labels;

    
    /**
     * Each string is rebuilt by XOR-ing character i with a key character picked by i mod 5 from
     * the cycle g, b, e, |, f; for example index 7 gives 7 mod 5 = 2, so it is XORed with e.
     */
    static 
    {
        String[] values = new String[3];
        char[] iconChars = "".toCharArray();
        int index;
        for(index = 0; iconChars.length > index; ++index)
        {
            char value = iconChars[index];
            switch(index % 5)
            {
                case 0: 
                {
                    value = ((char)(value ^ 'g'));
                    break;
                }
                case 1: 
                {
                    value = ((char)(value ^ 'b'));
                    break;
                }
                case 2: 
                {
                    value = ((char)(value ^ 'e'));
                    break;
                }
                case 3: 
                {
                    value = ((char)(value ^ '|'));
                    break;
                }
                default: 
                {
                    value = ((char)(value ^ 'f'));
                    break;
                }
            }
            iconChars[index] = value;
        }
        // Interning makes equal strings share one instance.
        iconResource = new String(iconChars).intern();
        char[] firstLabelChars = "".toCharArray();
        for(index = 0; firstLabelChars.length > index; ++index)
        {
            char value = firstLabelChars[index];
            switch(index % 5)
            {
                case 0: 
                {
                    value = ((char)(value ^ 'g'));
                    break;
                }
                case 1: 
                {
                    value = ((char)(value ^ 'b'));
                    break;
                }
                case 2: 
                {
                    value = ((char)(value ^ 'e'));
                    break;
                }
                case 3: 
                {
                    value = ((char)(value ^ '|'));
                    break;
                }
                default: 
                {
                    value = ((char)(value ^ 'f'));
                    break;
                }
            }
            firstLabelChars[index] = value;
        }
        values[0] = new String(firstLabelChars).intern();
        char[] secondLabelChars = "".toCharArray();
        for(index = 0; secondLabelChars.length > index; ++index)
        {
            char value = secondLabelChars[index];
            switch(index % 5)
            {
                case 0: 
                {
                    value = ((char)(value ^ 'g'));
                    break;
                }
                case 1: 
                {
                    value = ((char)(value ^ 'b'));
                    break;
                }
                case 2: 
                {
                    value = ((char)(value ^ 'e'));
                    break;
                }
                case 3: 
                {
                    value = ((char)(value ^ '|'));
                    break;
                }
                default: 
                {
                    value = ((char)(value ^ 'f'));
                    break;
                }
            }
            secondLabelChars[index] = value;
        }
        values[1] = new String(secondLabelChars).intern();
        char[] thirdLabelChars = "".toCharArray();
        for(index = 0; thirdLabelChars.length > index; ++index)
        {
            char value = thirdLabelChars[index];
            switch(index % 5)
            {
                case 0: 
                {
                    value = ((char)(value ^ 'g'));
                    break;
                }
                case 1: 
                {
                    value = ((char)(value ^ 'b'));
                    break;
                }
                case 2: 
                {
                    value = ((char)(value ^ 'e'));
                    break;
                }
                case 3: 
                {
                    value = ((char)(value ^ '|'));
                    break;
                }
                default: 
                {
                    value = ((char)(value ^ 'f'));
                    break;
                }
            }
            thirdLabelChars[index] = value;
        }
        values[2] = new String(thirdLabelChars).intern();
        // labels is assigned only after all three entries are filled.
        labels = values;
    }
}
