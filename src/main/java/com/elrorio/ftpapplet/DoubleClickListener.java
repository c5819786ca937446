/*
 * Forwards double clicks on the attached component to the owning file browser dialog's handleEvent
 * method.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final FileBrowserDialog owner;

    DoubleClickListener(final FileBrowserDialog owner) {
        super();
        this
                .owner = owner;
    }

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        // The count must equal exactly 2, so single clicks and a third rapid click are ignored.
        if (mouseEvent.getClickCount() == 2) {
            this.owner.handleEvent(mouseEvent);
        }
    }
}
