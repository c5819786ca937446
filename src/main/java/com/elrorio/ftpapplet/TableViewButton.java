/*
 * A radio button, unselected at first, whose label is localized text. It registers itself and its
 * group with the controller. Run as a Command, it switches the controller to the table view.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class TableViewButton extends JRadioButton implements Command {

    private FtpController app = null;
    private static final String labelKey = ""
                                         .intern();

    public TableViewButton(ItemListener list, FtpController source, ButtonGroup group) {
        super(source.localize(labelKey), false);
        addItemListener(list);
        // Registering in the constructor means building the button is enough for the controller to
        // find it.
        app = source;
        app.setTableViewButton(this);
        app.setButtonGroup(group);
        setBackground(source.getBackgroundColor());
        setForeground(source.getLabelColor());
    }

    public void execute() {
        app.showTableView();
    }

}
