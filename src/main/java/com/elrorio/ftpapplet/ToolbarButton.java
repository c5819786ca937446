package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

public class ToolbarButton extends JButton {
	protected FtpController config;

    public ToolbarButton(ActionListener ocl,final FtpController config2,String toolTip)
    {
    	super(toolTip);
        config = config2;
        addActionListener(ocl);
        setBackground(config2.getButtonBackground());
        setForeground(config2.getButtonForeground());
    }

    public ToolbarButton(final ActionListener ocl,final KeyListener key,final FtpController config2,final String toolTip)
    {
        this(ocl , config2 , toolTip);
        addKeyListener(key);
    }
}
