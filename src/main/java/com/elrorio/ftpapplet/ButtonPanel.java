/*
 * Places a ConfirmButton and a KeyedButton flush right, 5 pixels apart with no vertical gap. Both
 * buttons share the caller's action and key listeners.
 */
package com.elrorio.ftpapplet;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * The OK and Cancel buttons of the folder picker.
 */
public class ButtonPanel extends JPanel {

    /**
     * Index 0 labels the ConfirmButton and index 1 the KeyedButton, each passed through
     * controller.localize.
     */
    private static final String[] labelKeys = {
        ""
        .intern(),
        ""
        .intern()
    };

    public ButtonPanel(FtpController controller, ActionListener al, KeyListener kl) {
        setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        setBackground(controller.getBackgroundColor());
        add(new ConfirmButton(al, kl, controller, controller.localize(labelKeys[0])));
        add(new KeyedButton(al, kl, controller, controller.localize(labelKeys[1])));
    }
}
