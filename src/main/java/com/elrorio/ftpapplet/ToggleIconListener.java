/*
 * Swaps the clicked button's icon between two SortIcon instances on each action event, with a
 * click counter deciding which one is shown.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class ToggleIconListener implements ActionListener {
    SortIcon onIcon;
    SortIcon offIcon;
    // number of clicks, decides which icon is shown
    int clicks = 0;

    ToggleIconListener() {
        onIcon = new SortIcon(0);
        offIcon = new SortIcon(1);
    }

    public void actionPerformed(ActionEvent evt) {
        // The event source must be a JButton, else the cast throws ClassCastException.
        JButton btn = (JButton) evt.getSource();
        // One counter is shared by every button using this listener; e.g. a first click gives 1,
        // odd, so offIcon, and a second gives 2, even, so onIcon; with controlFlag set, offIcon is
        // always shown.
        clicks++;
        if(!FtpController.controlFlag)if (clicks % 2 != 0) {
            btn.setIcon(offIcon);
        } else {
            btn.setIcon(onIcon);
        }
        if(FtpController.controlFlag)btn.setIcon(offIcon);
    }
}
