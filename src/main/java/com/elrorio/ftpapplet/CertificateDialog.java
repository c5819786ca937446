/*
 * A modal dialog that lists eight certificate fields read through CertificateInfo in a
 * DetailTablePanel: version, serial number, subject, issuer, both validity dates, and public key
 * algorithm and format. Accept and reject buttons sit below the table. Because the dialog is
 * modal, a caller's setVisible(true) blocks until the dialog is hidden. The chosen answer is
 * handed to the controller through FtpController.setRetryAttemptOf, not returned to the caller.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shows the certificate of an FTPS server and asks whether to trust it.
 */
public class CertificateDialog extends JDialog implements ActionListener {

    /**
     * Index 0 is the title. Indices 1 to 8 are the row names in table order, and 9 and 10 are the
     * accept and reject labels.
     */
    private static final String[] labelKeys = {
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern()
    };

    private FtpController controller;

    private JButton acceptButton;

    private JButton rejectButton;

    /**
     * @param controller  the application, told of the answer
     * @param certificate the server's certificate
     * @param parent      the owner of the dialog
     */
    public CertificateDialog(FtpController controller, X509Certificate certificate, JFrame parent) {
        super(parent, controller.localize(labelKeys[0]), true);
        this.controller = controller;
        CertificateInfo info = new CertificateInfo(certificate);
        // Each row pairs a localized name with the text CertificateInfo derives from the
        // certificate, and rows appear in this order.
        String[][] rows = {
            {controller.localize(labelKeys[1]), info.getVersion()},
            {controller.localize(labelKeys[2]), info.getSerialNumber()},
            {controller.localize(labelKeys[3]), info.getSubjectDn()},
            {controller.localize(labelKeys[4]), info.getIssuerDn()},
            {controller.localize(labelKeys[5]), info.getNotBefore()},
            {controller.localize(labelKeys[6]), info.getNotAfter()},
            {controller.localize(labelKeys[7]), info.getPublicKeyAlgorithm()},
            {controller.localize(labelKeys[8]), info.getPublicKeyFormat()}
        };
        JPanel content = new JPanel(new BorderLayout(0, 5));
        // 11-pixel margin on every side. The content uses the dialog background color rather than
        // the main window's.
        content.setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 11));
        content.setBackground(controller.getDialogBackground());
        content.add(new DetailTablePanel(controller, rows), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setBackground(controller.getDialogBackground());
        acceptButton = new ToolbarButton(this, controller, controller.localize(labelKeys[9]));
        rejectButton = new ToolbarButton(this, controller, controller.localize(labelKeys[10]));
        buttons.add(acceptButton);
        buttons.add(rejectButton);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // pack sizes the dialog from the table's preferred viewport, which DetailTablePanel sets
        // so that all eight rows show without scrolling.
        pack();
    }

    /**
     * Trusts the certificate for this connection (attempt 1) or refuses it
     * (attempt 2), and closes.
     */
    public void actionPerformed(ActionEvent e) {
        // The buttons are told apart by identity, so any source other than acceptButton counts as
        // a refusal.
        FtpController.setRetryAttemptOf(controller, (e.getSource() == acceptButton) ? 1 : 2);
        setVisible(false);
    }
}
