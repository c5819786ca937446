/*
 * Builds the site manager window: the site tree on the left, the editor of the selected site in
 * the centre, and a row of six buttons below. Each button's listener calls a static hook, which
 * calls run with the button's index. run carries out add, delete, save, rename, close or connect,
 * and shows any exception in a message dialog. Closing disposes the enclosing window.
 */
package com.elrorio.ftpapplet.tree;

import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.SiteEditorPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The site manager: the site tree, the editor of the selected site and six
 * buttons to add, delete, save, rename, close and connect.
 */
public class FileTreePanel extends JPanel implements SiteHolder {

    private FtpController controller;
    private TreeOperations operations;
    private TreePanel treePanel;
    private SiteEditorPanel editor;
    /**
     * The index of a button is its action code in run: 0 add, 1 delete, 2 save, 3 rename, 4 close,
     * 5 connect. The listener wiring and the static accessors depend on this order.
     */
    private JButton[] buttons = new JButton[6];

    /**
     * @param controller the controller that connects to the chosen site
     * @param operations the site list
     */
    public FileTreePanel(FtpController controller, TreeOperations operations) {
        super(new BorderLayout());
        this.controller = controller;
        this.operations = operations;
        treePanel = new TreePanel(operations);
        editor = new SiteEditorPanel(controller, true, this, TreePanel.PANEL_HEIGHT);
        editor.setConnectionListener(operations);
        // Both the selection listeners and the refresh listeners are registered on the tree panel.
        // The editor follows the selected site through the listeners it supplies.
        treePanel.addSelectionListener(new TreeSelectionHandler(this));
        treePanel.addSelectionListener(editor.getTreeListener());
        treePanel.addRefreshListener(new NodeActionsDisabler(this));
        treePanel.addRefreshListener(editor.getNodeSelectionListener());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // One key listener instance is shared by all six buttons.
        ShortcutKeyListener keyListener = new ShortcutKeyListener(this, null);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JButton();
            controller.applyFont(buttons[i]);
            buttons[i].addKeyListener(keyListener);
            buttonPanel.add(buttons[i]);
        }
        buttons[0].addActionListener(new AddButtonListener(this));
        buttons[1].addActionListener(new DeleteButtonListener(this));
        buttons[2].addActionListener(new SaveButtonListener(this));
        buttons[3].addActionListener(new RenameButtonListener(this));
        buttons[4].addActionListener(new CloseButtonListener(this));
        buttons[5].addActionListener(new ConnectButtonListener(this));

        add(treePanel, BorderLayout.WEST);
        add(editor, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // Runs last, after every listener is registered, so selecting the root reaches all of
        // them.
        treePanel.selectRootNode();
    }

    /**
     * @return the selected site, or null when the root or nothing is selected
     */
    private ConnectionSettings getSelectedSite() {
        TreePath path = TreePanel.getTree(treePanel).getSelectionPath();
        if (path == null) {
            return null;
        }
        ConnectionSettings site = (ConnectionSettings) path.getLastPathComponent();
        // The root stands for the whole list, not a site, so selecting it counts as having no
        // selection.
        return site.isRoot() ? null : site;
    }

    /**
     * Any exception from an action is caught and its message is shown in a dialog over this panel.
     * The window then stays open.
     */
    private void run(int action) {
        try {
            switch (action) {
            case 0:
                treePanel.addNewNode();
                break;
            case 1:
                treePanel.deleteSelectedNode();
                break;
            case 2:
                // With no site or the root selected, Save stores the whole site list. Otherwise
                // the editor first writes its fields into the current site, which is then stored
                // alone.
                if (getSelectedSite() == null) {
                    operations.saveChanges();
                } else {
                    editor.collectSiteFromFields();
                    operations.saveNode(editor.getCurrentSite());
                }
                break;
            case 3:
                treePanel.renameSelectedNode();
                operations.saveChanges();
                break;
            case 4:
                close();
                break;
            default:
                // Handles code 5 and any other code not matched above.
                ConnectionSettings site = getSelectedSite();
                if (site == null) {
                    // With no site selected, Connect does nothing and the window stays open.
                    return;
                }
                // The editor's fields are collected and the site is saved before the controller is
                // given the site. If the save throws, the window stays open and no connection is
                // attempted. The window is disposed before connect is called.
                editor.collectSiteFromFields();
                operations.saveNode(site);
                controller.setSettingsModel(site);
                close();
                controller.connect();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    private void close() {
        // Returns null when the panel is not inside a window, and then nothing is disposed.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    /**
     * Package-level hooks that call run with a fixed code, so the listeners can trigger an action
     * without reaching run, which is private.
     */
    static void addAction(FileTreePanel panel) {
        panel.run(0);
    }

    static void deleteAction(FileTreePanel panel) {
        panel.run(1);
    }

    static void saveAction(FileTreePanel panel) {
        panel.run(2);
    }

    static void renameAction(FileTreePanel panel) {
        panel.run(3);
    }

    static void closeAction(FileTreePanel panel) {
        panel.run(4);
    }

    static void connectAction(FileTreePanel panel) {
        panel.run(5);
    }

    /**
     * Each accessor returns the button at the index of its action in the buttons array.
     */
    static JButton addButton(FileTreePanel panel) {
        return panel.buttons[0];
    }

    static JButton deleteButton(FileTreePanel panel) {
        return panel.buttons[1];
    }

    static JButton saveButton(FileTreePanel panel) {
        return panel.buttons[2];
    }

    static JButton renameButton(FileTreePanel panel) {
        return panel.buttons[3];
    }

    static JButton closeButton(FileTreePanel panel) {
        return panel.buttons[4];
    }

    static JButton connectButton(FileTreePanel panel) {
        return panel.buttons[5];
    }
}
