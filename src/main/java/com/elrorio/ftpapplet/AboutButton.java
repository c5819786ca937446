/*
 * Toolbar button that also acts as a Command: executing it asks the controller to show its about
 * dialog, while the listener, controller and name pass unchanged to ToolbarButton.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class AboutButton extends ToolbarButton implements Command
{
    public AboutButton(final ActionListener al, final FtpController controller,
                              final String name)
    {
        super(al, controller, name);
    }

    public void execute()
    {
        controller.showAboutDialog();
    }
}
