/*
 * Builds a one-column grid of nine MenuButtons that share this panel as both their listeners and
 * all get the same icon and localized hint. A click reaches actionPerformed, which runs the
 * clicked source as a Command. The buttons can read the side and the controller back through the
 * static getters. Enabling and disabling always act on all nine buttons together.
 */
package com.elrorio.ftpapplet;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The side toolbar of a file pane: nine icon buttons that run the local or
 * the remote variant of their command.
 */
public class SideToolbar extends JPanel implements ActionListener {

    private static final int BUTTON_COUNT = 9;

    private static final String iconPath = ""
                                         .intern();

    private static final String hintKey = ""
                                        .intern();

    private boolean localSide;

    private FtpController controller;

    private MenuButton[] buttons = new MenuButton[BUTTON_COUNT];

    /**
     * @param localSide  true for the toolbar of the local pane
     * @param controller the application
     */
    public SideToolbar(boolean localSide, FtpController controller) {
        this.localSide = localSide;
        this.controller = controller;
        setLayout(new GridLayout(BUTTON_COUNT, 1));
        setBackground(controller.getBackgroundColor());
        URL url = SideToolbar.class.getResource(iconPath);
        for (int i = 0; i < BUTTON_COUNT; i++) {
            // When the icon resource is missing, each button gets an empty icon rather than
            // failing.
            ImageIcon icon = (url == null) ? new ImageIcon() : new ImageIcon(url);
            // Each button is given its index i, from 0 to 8.
            buttons[i] = new MenuButton(this, this, i, icon, controller.localize(hintKey));
            buttons[i].setBackground(controller.getBackgroundColor());
            add(buttons[i]);
        }
    }

    public void disableControls() {
        setControlsEnabled(false);
    }

    public void enableControls() {
        setControlsEnabled(true);
    }

    private void setControlsEnabled(boolean enabled) {
        for (int i = 0; i < BUTTON_COUNT; i++) {
            buttons[i].setEnabled(enabled);
        }
    }

    /**
     * Shows the hints in the current language.
     */
    public void updateTexts() {
        for (int i = 0; i < BUTTON_COUNT; i++) {
            // Localizes the hint key again, so a language change shows without rebuilding the
            // buttons.
            buttons[i].setToolTipText(controller.localize(hintKey));
        }
    }

    /**
     * The event source must implement Command, or the cast throws ClassCastException.
     */
    public void actionPerformed(ActionEvent e) {
        ((Command) e.getSource()).execute();
    }

    static boolean isLocalSide(SideToolbar toolbar) {
        return toolbar.localSide;
    }

    static FtpController getController(SideToolbar toolbar) {
        return toolbar.controller;
    }
}
