package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * The OK and Cancel buttons of an input dialog, in a row as wide as the
 * dialog's input field.
 */
public class OkCancelPanel extends JPanel {

    /**
     * Localization keys of the button labels: index 0 for OK, index 1 for Cancel.
     */
    private static final String[] labelKeys = {
        ""
        .intern(),
        ""
        .intern()
    };

    private OkButton okButton;

    private CancelButton cancelButton;

    /**
     * @param controller the application
     * @param al         the dialog, told of a click
     * @param kl         the dialog, told of a key on a button
     * @param size       the size of the dialog's input field
     * @param okEnabled  false while the input is still empty
     */
    public OkCancelPanel(FtpController controller, ActionListener al, KeyListener kl, Dimension size,
                         boolean okEnabled) {
        // Buttons are right-aligned with a 5 px gap between them and no vertical gap.
        setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        setBackground(controller.getBackgroundColor());
        okButton = new OkButton(al, kl, controller, controller.localize(labelKeys[0]));
        // OK starts disabled while the input is still empty. setOkEnabled turns it on later.
        okButton.setEnabled(okEnabled);
        cancelButton = new CancelButton(al, kl, controller, controller.localize(labelKeys[1]));
        add(okButton);
        add(cancelButton);
        // The width comes from the input field and the height from the buttons. This call must
        // come after both buttons are added.
        setPreferredSize(new Dimension(size.width, getPreferredSize().height));
    }

    /**
     * @param enabled whether the input can be confirmed
     */
    public void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }
}
