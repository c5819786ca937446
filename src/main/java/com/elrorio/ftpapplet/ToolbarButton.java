/*
 * A button that attaches a given action listener, and optionally a key listener, and takes its
 * background and foreground colours from the controller when it is constructed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

public class ToolbarButton extends JButton {
	protected FtpController controller;

    public ToolbarButton(ActionListener listener,final FtpController controller,String text)
    {
    	super(text);
        this.controller = controller;
        addActionListener(listener);
        setBackground(controller.getButtonBackground());
        setForeground(controller.getButtonForeground());
    }

    public ToolbarButton(final ActionListener listener,final KeyListener key,final FtpController controller,final String text)
    {
        // The key-listener constructor delegates to the three-argument one first, so listener and
        // colour setup live in one place.
        this(listener , controller , text);
        addKeyListener(key);
    }
}
