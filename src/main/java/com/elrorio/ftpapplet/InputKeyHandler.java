package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enables the OK button of an {@link InputDialog} once its field holds text.
 */
class InputKeyHandler extends KeyAdapter {

    final InputDialog dialog;

    private InputKeyHandler(InputDialog dialog) {
        this.dialog = dialog;
    }

    InputKeyHandler(InputDialog dialog, SyntheticMarker marker) {
        this(dialog);
    }

    public void keyReleased(KeyEvent e) {
        // Checked on every key release, so clearing the field disables OK again; spaces alone
        // still count as text.
        InputDialog.getButtonPanel(dialog).setOkEnabled(InputDialog.getInputField(dialog).getText().length() > 0);
    }
}
