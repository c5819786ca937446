/*
 * Forwards every action event it receives to the action controller's refresh and ignores the
 * event's details.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
  final ActionController actionController;

RefreshActionListener( ActionController actioncontroller )
  {
    super();
    actionController = actioncontroller;
  }

public void actionPerformed( ActionEvent actionevent )
  {
    actionController.refresh();
  }
}
