package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Panel of the main window, styled by the application.
 */
public class BasePanel extends JPanel {

    protected FtpController controller;

    /**
     * The controller must not be null: finishSetup reads its color and font.
     */
    public BasePanel(FtpController controller) {
        this.controller = controller;
    }

    /**
     * The listener is not kept; only the name is set.
     */
    public BasePanel(ActionListener listener, FtpController controller, String name) {
        this(controller);
        setName(name);
    }

    /**
     * Applies the application's background color and font once the panel's
     * children are added.
     */
    protected void finishSetup() {
        setBackground(controller.getBackgroundColor());
        controller.applyFont(this);
    }
}
