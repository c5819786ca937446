/*
 * Routes copy, cut and paste commands from an edit menu to one ConfigTextField through the system
 * clipboard. While FtpController.controlFlag is false, actionPerformed matches the event's action
 * command against three stored strings and calls the matching private method. Cut and copy put the
 * selected text on the clipboard with the field as its owner, and paste inserts text read through
 * ConfigTextField.getClipboardText.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditMenuListener implements ActionListener {
    final ConfigTextField editor;

    private EditMenuListener(ConfigTextField field) {// this field is a text component
        this.editor = field;
    }

    /**
     * Names the editor as clipboard owner, which obliges ConfigTextField to be a ClipboardOwner
     * that is told when other content later replaces this selection.
     */
    private void copy() {
        Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection selection = new StringSelection(editor.getSelectedText());
        board.setContents(selection, editor);
    }

    /**
     * With controlFlag false and nothing selected it returns early; otherwise it copies the
     * selection as copy does, then deletes it by replacing it with an empty string.
     */
    private void cut() {
        ConfigTextField field = this.editor;
        if(!FtpController.controlFlag)if (field.getSelectedText() == null) {
            return;
        }
        Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection selection = new StringSelection(field.getSelectedText());
        board.setContents(selection, field);
        field.replaceSelection("");
    }

    private void paste() {
        try {
            ConfigTextField field = this.editor;
            String text = ConfigTextField.getClipboardText(field);
            if(!FtpController.controlFlag)if (field.getSelectedText() != null) {
                field.replaceSelection(text);
                return;
            }
            // With no selection the clipboard text is appended to the end of the whole text, not
            // inserted at the caret; any failure, including reading the clipboard, is only
            // printed.
            field.setText(field.getText() + text);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Commands matching none of the three stored strings are ignored, and nothing runs at all
     * while controlFlag is set.
     */
    public void actionPerformed(ActionEvent evt) {
        if(!FtpController.controlFlag){if (evt.getActionCommand().equals(strings[2])) {
            copy();
        } else if (evt.getActionCommand().equals(strings[1])) {
            cut();
        } else if (evt.getActionCommand().equals(strings[0])) {
            paste();
        }}
    }
    EditMenuListener(ConfigTextField field, SyntheticMarker marker) {
        this(field);
    }

    private static final String strings[] = {"".intern(),"".intern(),"".intern()};
}
