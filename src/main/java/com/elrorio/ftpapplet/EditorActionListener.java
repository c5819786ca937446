/*
 * Carries out copy, cut and paste for a ClipboardPasswordField through the system clipboard,
 * choosing the operation by the action command. The editor is passed as the clipboard owner on
 * each write.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionListener implements ActionListener
{
    final ClipboardPasswordField editor;
    
    private EditorActionListener(ClipboardPasswordField p_editor)
    {
        editor = p_editor;
    }
    
    private void copySelection()
    {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(editor.getSelectedText()), editor);
    }
    
    /**
     * With no selection the clipboard is left alone; otherwise the selected text goes to the
     * clipboard and is then deleted from the field.
     */
    private void cutSelection()
    {
        if(editor.getSelectedText() == null)
        {
            return;
        } else
        {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(editor.getSelectedText()), editor);
            editor.replaceSelection("");
            return;
        }
    }
    
    /**
     * A selection is replaced by the clipboard text; with no selection the clipboard text is
     * appended to the end of the whole password, not inserted at the caret. Any exception is
     * printed and the field is left unchanged.
     */
    private void pasteClipboard()
    {
        try
        {
            String clipboardContents = ClipboardPasswordField.readClipboard(editor);
            if(editor.getSelectedText() != null)
                editor.replaceSelection(clipboardContents);
            else
                editor.setText((new String(editor.getPassword())) + clipboardContents);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The command is matched against labels in this order: index 0 copies, index 2 cuts, index 1
     * pastes. Any other command does nothing.
     */
    public void actionPerformed(ActionEvent p_e)
    {
        if(p_e.getActionCommand().equals(labels[0]))
            copySelection();
        else
        if(p_e.getActionCommand().equals(labels[2]))
            cutSelection();
        else
        if(p_e.getActionCommand().equals(labels[1]))
            pasteClipboard();
    }

    /**
     * The marker argument is ignored; construction delegates to the private constructor.
     */
    EditorActionListener(ClipboardPasswordField p_cpf, SyntheticMarker p_synthMark)
    {
        this(p_cpf);
    }
    
    private static final String labels[] = {
        "".intern(), "".intern(), "".intern()
    };

}
