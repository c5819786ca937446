package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class AboutButton extends ToolbarButton implements Command
{
    public AboutButton(final ActionListener al, final FtpController c,
                              final String name)
    {
        super(al, c, name);
    }

    public void execute()
    {
        config.showAboutDialog();
    }
}
