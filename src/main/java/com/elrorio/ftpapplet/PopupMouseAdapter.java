/*
 * Shows the log panel's popup menu at the pointer whenever a mouse release is the platform's popup
 * trigger.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter extends MouseAdapter {
  final LogPanel logPanel;

public PopupMouseAdapter( LogPanel logPanel )
  {
    super();
    this.logPanel = logPanel;
  }

@Override
public void mouseReleased( MouseEvent mouseevent )
  {
    if( mouseevent.isPopupTrigger() )
      LogPanel.getPopupMenu( logPanel ).show( mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY() );
  }
}
