/*
 * Modal yes/no dialog that shows a formatted message and records which button closed it. The
 * constructor builds the layout, positions the window and then calls setVisible(true), which
 * blocks because the dialog is modal. The result can therefore be read with getResult() as soon as
 * construction returns. The result starts as CANCELLED and changes only in actionPerformed, which
 * also hides the dialog and so releases the blocked constructor.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ConfirmDialog extends JDialog implements ActionListener
{
    private JButton confirmButton = null;
    private JButton cancelButton = null;
    private JLabel messageLabel = null;
    private FtpController owner = null;
    /**
     * This default stays in place unless a button press changes it.
     */
    private DialogResult result = DialogResult.CANCELLED;
    private static final String[] TEXTS;

    static
    {
        // strings are stored XOR-encoded and decoded once at class load
        String[] encoded = { "", "", "", "", "", "" };
        int[] keys = { 83, 82, 112, 11, 54 };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ keys[i % 5]);
            decoded[n] = new String(chars).intern();
        }
        TEXTS = decoded;
    }

    public ConfirmDialog(FtpController controller, String message)
    {
        super(controller.getParentFrame(), controller.localize(TEXTS[5]));
        owner = controller;
        // The window's close control does nothing, so the dialog can be dismissed only through its
        // two buttons.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.gridwidth = 3;
        c.insets = new Insets(0, 20, 0, 0);
        // Row 0 holds the message, built by substituting the caller's text into a localized
        // template, and spans all three grid columns.
        messageLabel = new JLabel(owner.formatMessage(TEXTS[4],
              new String[] { message } ));
        add(messageLabel, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0.4D;
        c.insets = new Insets(4, 0, 0, 0);
        // The 150x25 spacer in column 0 takes weight 0.4 and pushes the two buttons, which take
        // 0.3 each, toward the right edge.
        add(Box.createRigidArea(new Dimension(150, 25)), c);

        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.3D;
        c.insets = new Insets(4, 0, 0, 2);
        confirmButton = new JButton(owner.localize(TEXTS[2]));
        confirmButton.addActionListener(this);
        confirmButton.setActionCommand(TEXTS[1]);
        add(confirmButton, c);

        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 0.3D;
        c.insets = new Insets(4, 0, 0, 5);
        cancelButton = new JButton(owner.localize(TEXTS[3]));
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(TEXTS[0]);
        add(cancelButton, c);
        confirmButton.requestFocus();

        setSize(350, 100);
        setResizable(false);
        // Modality must be set before setVisible(true) below, so that the call blocks until a
        // button hides the dialog.
        setModal(true);
        // With the flag false, the dialog is placed relative to the container when that container
        // is a JFrame, and is centered on screen otherwise.
        if (!FtpController.controlFlag) {
            setBackground(owner.getBackgroundColor());

            if(!(owner.getContainer() instanceof JFrame))
                FtpController.centerWindow(this);
            else
            {
                setLocationRelativeTo(owner.getContainer());

                if(FtpController.controlFlag)
                  FtpController.centerWindow(this);
            }
        }
        else
          FtpController.centerWindow(this);
        setVisible(true);
    }

    public DialogResult getResult()
    {
        return result;
    }

    /**
     * With the flag false, the TEXTS[0] command (cancel) sets CANCELLED and the TEXTS[1] command
     * (confirm) sets CONFIRMED. Any other command leaves the result as it was. In every case the
     * dialog is hidden, which ends the blocking setVisible call in the constructor.
     */
    public void actionPerformed(ActionEvent event)
    {
        boolean flag1 = FtpController.controlFlag;
        boolean flag = event.getActionCommand().equals(TEXTS[0]);

        if (!flag1) {
            if (flag)
            {
                result = DialogResult.CANCELLED;
                if(!flag1)
                {
                  setVisible(false);
                  return;
                }
            }
            flag = event.getActionCommand().equals(TEXTS[1]);
          }
          if (flag)
            result = DialogResult.CONFIRMED;
        setVisible(false);
    }
}
