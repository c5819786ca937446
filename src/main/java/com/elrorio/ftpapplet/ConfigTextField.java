/*
 * A text field with a popup of three edit items that share one EditMenuListener. Each time the
 * popup is triggered, the items are enabled from the current state: cut and copy only when text is
 * selected, paste only when the system clipboard holds non-blank text. The menu then opens at the
 * mouse position.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * A text field with a menu to cut, copy and paste; the text twin of
 * ClipboardPasswordField.
 */
public class ConfigTextField extends JTextField implements ClipboardOwner
{
    private JPopupMenu popupMenu = null;
    private FtpController app = null;
    private JMenuItem cutItem = null;
    private JMenuItem copyItem = null;
    private JMenuItem pasteItem = null;

    public ConfigTextField(String s, FtpController controller)
    {
        super(s);
        app = controller;
        // Both press and release are checked because which one counts as the popup trigger depends
        // on the platform; showPopup ignores the other event.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent event)
            {
                showPopup(event);
            }

            @Override
            public void mouseReleased(MouseEvent event)
            {
                showPopup(event);
            }
        });
        popupMenu = new JPopupMenu();
        EditMenuListener listener = new EditMenuListener(this, null);
        cutItem = createItem(listener);
        copyItem = createItem(listener);
        pasteItem = createItem(listener);
    }

    /**
     * Each item gets the application font and the shared listener and is appended to the menu, so
     * the call order fixes the menu order.
     */
    private JMenuItem createItem(EditMenuListener listener)
    {
        JMenuItem item = new JMenuItem();
        app.applyFont(item);
        item.addActionListener(listener);
        popupMenu.add(item);
        return item;
    }

    private void showPopup(MouseEvent event)
    {
        if (!event.isPopupTrigger())
            return;
        cutItem.setEnabled(getSelectedText() != null);
        copyItem.setEnabled(getSelectedText() != null);
        try
        {
            // Any failure reading the clipboard, such as contents with no string flavor, disables
            // paste instead of stopping the menu from opening.
            pasteItem.setEnabled(getClipboardText() != null);
        }
        catch (Exception e)
        {
            pasteItem.setEnabled(false);
        }
        popupMenu.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Returns null for null or whitespace-only data, so a clipboard holding only spaces leaves
     * paste disabled; non-blank text is returned untrimmed.
     */
    private String getClipboardText()
        throws Exception
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        Object obj = contents.getTransferData(DataFlavor.stringFlavor);
        if (obj == null || obj.toString().trim().length() == 0)
            return null;
        return obj.toString();
    }

    public void lostOwnership(Clipboard clipboard, Transferable transferable)
    {
    }

    /**
     * Package-level access to the clipboard check; it throws the same exceptions as the instance
     * method.
     */
    static String getClipboardText(ConfigTextField field)
        throws Exception
    {
        return field.getClipboardText();
    }
}
