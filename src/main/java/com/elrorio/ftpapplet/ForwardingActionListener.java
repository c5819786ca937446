/*
 * Adapter that turns any ActionEvent into a call to the controller's performAction(). The event
 * itself is ignored, so every source wired to this listener triggers the same action.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener
{
    ForwardingActionListener(final ActionController controller)
    {
        super();
        this.controller = controller;
    }

    final ActionController controller;


    public void actionPerformed(ActionEvent actionevent)
    {
        controller.performAction();
    }
}
