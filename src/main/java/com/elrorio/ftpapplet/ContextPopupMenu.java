/*
 * Builds a file-pane context menu in this order: transfer, refresh, compress (local pane only), a
 * separator, then rename, make folder and delete. The last three are plain items that this menu
 * listens to; each becomes the remote or local dialog call picked by the remote flag. The first
 * three are given this menu as their listener and are run as Commands. The enable setters and
 * setTransferText let the owning pane adjust items after construction.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu of a file pane: transfer, refresh, compress and upload,
 * rename, make folder and delete.
 */
class ContextPopupMenu extends JPopupMenu implements ActionListener {

    /**
     * Label keys by index: 0 transfer, 1 refresh, 2 compress, 3 rename, 4 make folder, 5 delete.
     * The constructor and updateLabels must use the same indices.
     */
    private static final String[] labelKeys = {
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern()
    };

    private FtpController app;

    private Translator translator;

    private boolean remote;

    private TransferMenuItem transferItem;

    private RefreshAction refreshItem;

    /**
     * Stays null in the remote menu, which is why updateLabels checks it before use.
     */
    private CompressMenuItem compressItem;

    private JMenuItem renameItem;

    private JMenuItem createFolderItem;

    private JMenuItem deleteItem;

    /**
     * @param title      the title of the menu
     * @param translator the texts
     * @param app        the application
     * @param remote     true for the menu of the remote pane
     */
    ContextPopupMenu(String title, Translator translator, FtpController app, boolean remote) {
        super(title);
        this.app = app;
        this.translator = translator;
        this.remote = remote;
        transferItem = new TransferMenuItem(this, app, translator.translate(labelKeys[0]), remote);
        add(transferItem);
        refreshItem = new RefreshAction(this, app, translator.translate(labelKeys[1]));
        add(refreshItem);
        if (!remote) {
            compressItem = new CompressMenuItem(this, app, translator.translate(labelKeys[2]));
            add(compressItem);
        }
        addSeparator();
        renameItem = addItem(labelKeys[3]);
        createFolderItem = addItem(labelKeys[4]);
        deleteItem = addItem(labelKeys[5]);
    }

    /**
     * Gives the item the application's button colors and this menu as listener, appends it at the
     * current end, and returns it. The caller keeps it for the enable setters and for identity
     * checks in actionPerformed.
     */
    private JMenuItem addItem(String key) {
        JMenuItem item = new JMenuItem(translator.translate(key));
        item.setBackground(app.getButtonBackground());
        item.setForeground(app.getButtonForeground());
        item.addActionListener(this);
        add(item);
        return item;
    }

    public void setTransferEnabled(boolean enabled) {
        transferItem.setEnabled(enabled);
    }

    public void setRenameEnabled(boolean enabled) {
        renameItem.setEnabled(enabled);
    }

    public void setCreateFolderEnabled(boolean enabled) {
        createFolderItem.setEnabled(enabled);
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteItem.setEnabled(enabled);
    }

    public void setTransferText(String text) {
        transferItem.setText(text);
    }

    /**
     * Shows the labels in the current language.
     */
    public void updateLabels() {
        // Texts come from app.localize here but from translator.translate in the constructor. This
        // call also replaces any text set through setTransferText.
        transferItem.setText(app.localize(labelKeys[0]));
        refreshItem.setText(app.localize(labelKeys[1]));
        if (compressItem != null) {
            compressItem.setText(app.localize(labelKeys[2]));
        }
        renameItem.setText(app.localize(labelKeys[3]));
        createFolderItem.setText(app.localize(labelKeys[4]));
        deleteItem.setText(app.localize(labelKeys[5]));
    }

    // The rename, make folder and delete items open the same dialogs as the
    // side toolbar's buttons 1, 0 and 2.
    public void actionPerformed(ActionEvent e) {
        // Items are matched by identity; for example, a click on deleteItem in the remote menu
        // calls showRemoteDeleteDialog. Any other source is one of the items given this menu as
        // listener and must implement Command.
        Object source = e.getSource();
        if (source == renameItem) {
            if (remote) {
                app.showRemoteRenameDialog();
            } else {
                app.showLocalRenameDialog();
            }
        } else if (source == createFolderItem) {
            if (remote) {
                app.showCreateRemoteFolderDialog();
            } else {
                app.showCreateLocalFolderDialog();
            }
        } else if (source == deleteItem) {
            if (remote) {
                app.showRemoteDeleteDialog();
            } else {
                app.showLocalDeleteDialog();
            }
        } else {
            ((Command) source).execute();
        }
    }
}
