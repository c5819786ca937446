/*
 * Password field with a right-click menu of three items (cut, copy and paste) whose labels are
 * translated through the controller's messages and styled with its font. All three items share one
 * EditorActionListener, and a PopupMenuListener is attached to the field for mouse events. The
 * package-level static accessors expose the private menu, items and clipboard reader to those
 * helper classes. Clipboard text is read from the system clipboard on demand, and this class keeps
 * no clipboard state of its own.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;

public class ClipboardPasswordField extends JPasswordField implements ClipboardOwner
{
    private JPopupMenu popupMenu = null;
    private FtpController app = null;
    private JMenuItem cutItem = null;
    private JMenuItem copyItem = null;
    private JMenuItem pasteItem = null;
    /**
     * Entries are used by index: 0, 2 and 5 are translated into menu labels, and 1, 4 and 3 become
     * the matching action commands.
     */
    private static final String[] TEXTS;

    static
    {
        // strings are stored XOR-encoded and decoded once at class load
        String[] encoded = { "", "", "", "", "", "" };
        int[] keys = { 37, 112, 53, 76, 55 };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ keys[i % 5]);
            decoded[n] = new String(chars).intern();
        }
        TEXTS = decoded;
    }

    public ClipboardPasswordField(String s, FtpController controller)
    {
        super(s);
        app = controller;
        addMouseListener(new PopupMenuListener(this, null));
        popupMenu = new JPopupMenu();
        // A single listener instance serves all three items, so it can tell them apart only by the
        // action command set on each.
        EditorActionListener editoractionlistener = new EditorActionListener(this, null);
        // The label goes through translate(), but the action command below uses the raw entry, so
        // a change to the translation does not change the command the listener compares against.
        cutItem = new JMenuItem(app.getMessages().translate(TEXTS[2]));
        cutItem.setActionCommand(TEXTS[4]);
        app.applyFont(cutItem);
        cutItem.addActionListener(editoractionlistener);
        popupMenu.add(cutItem);
        copyItem = new JMenuItem(app.getMessages()
                                 .translate(TEXTS[0]));
        copyItem.setActionCommand(TEXTS[1]);
        app.applyFont(copyItem);
        copyItem.addActionListener(editoractionlistener);
        popupMenu.add(copyItem);
        pasteItem = new JMenuItem(app.getMessages()
                                  .translate(TEXTS[5]));
        pasteItem.setActionCommand(TEXTS[3]);
        app.applyFont(pasteItem);
        pasteItem.addActionListener(editoractionlistener);
        popupMenu.add(pasteItem);
    }

    /**
     * Any exception from getTransferData, for example when the clipboard holds no text, propagates
     * to the caller through readClipboard.
     */
    private String getClipboardText()
        throws Exception
    {
        boolean flag = FtpController.controlFlag;
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        String s = null;
        Object obj = contents.getTransferData(DataFlavor.stringFlavor);

        // When the flag is false, a null payload gives null instead of failing on toString().
        if(!flag)
          if(obj == null)
            return null;

        s = obj.toString();
        String s1 = s.trim();

		// The else pairs with the inner if, so with the flag false, text that is blank after
		// trimming gives null and any other text is returned untrimmed. For example, "  ab " comes
		// back as "  ab ", and "   " gives null.
		if(!flag)
		  if(s1.length() == 0)
		    return null;
	    else
          s1 = s;

        return s1;
    }

    /**
     * Nothing is cached, so losing clipboard ownership needs no cleanup.
     */
    public void lostOwnership(Clipboard clipboard, Transferable transferable)
    {

    }

    static String readClipboard(ClipboardPasswordField clipboardtextfield)
        throws Exception
    {
        return clipboardtextfield.getClipboardText();
    }

    static JMenuItem getCopyItem(ClipboardPasswordField clipboardpasswordfield)
    {
        return clipboardpasswordfield.copyItem;
    }

    static JMenuItem getCutItem(ClipboardPasswordField clipboardpasswordfield)
    {
        return clipboardpasswordfield.cutItem;
    }

    static JMenuItem getPasteItem(ClipboardPasswordField clipboardpasswordfield)
    {
        return clipboardpasswordfield.pasteItem;
    }

    static JPopupMenu getPopupMenu(ClipboardPasswordField clipboardpasswordfield)
    {
        return clipboardpasswordfield.popupMenu;
    }
}
