/*
 * Centred panel on the controller's background colour that shows one bold red warning label. The
 * label text is a constant built once when the class loads.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningPanel extends JPanel {
    /**
     * Label text built by XORing each character with the key value chosen by its position mod 5,
     * then interned. The panel shows it without localization.
     */
    private static final String strings;

    public WarningPanel(final FtpController ftpController) {
        this.setLayout(new FlowLayout(FlowLayout.CENTER));
        this.setBackground(ftpController.getBackgroundColor());
        final JLabel label = new JLabel(WarningPanel.strings);
        label.setForeground(Color.RED);
        // deriveFont keeps the label's current font family and size and only adds bold.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        this.add(label);
    }

    static {
        final char[] array = "".toCharArray();
        for (int i = 0; i < array.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 79;
                    break;
            }
            array[i] ^= (char) key;
        }
        strings = new String(array).intern();
    }
}
