package com.elrorio.ftpapplet;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Turns the anonymous switch of the site editor off when the user name is
 * edited by hand.
 */
class UserNameFocusListener implements FocusListener {
    final SiteEditorPanel owner;
    private String userName;

    UserNameFocusListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void focusGained(FocusEvent event) {
        // Remembers the name as it was when editing began.
        userName = ((JTextField) event.getSource()).getText();
    }

    public void focusLost(FocusEvent event) {
        // Only a real change turns anonymous off. Typing the same name again leaves it as it is.
        if (!((JTextField) event.getSource()).getText().equals(userName)) {
            SiteEditorPanel.getAnonymousCheck(owner).setSelected(false);
        }
    }
}
