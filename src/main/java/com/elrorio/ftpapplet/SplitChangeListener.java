package com.elrorio.ftpapplet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Lays the transfer panel out again when the divider above it moves.
 */
class SplitChangeListener implements PropertyChangeListener {

    final MainFrame frame;

    SplitChangeListener(MainFrame frame, SyntheticMarker marker) {
        this.frame = frame;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The split pane reports other properties too; only a moved divider needs a new layout.
        if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(event.getPropertyName())) {
            MainFrame.getTransferPanel(frame).revalidate();
        }
    }
}
