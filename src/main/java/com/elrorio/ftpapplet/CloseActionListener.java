/*
 * Closes the given CommandPanelFrame through close() on every action it receives, whatever the
 * event's command string.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener
   implements ActionListener
{     
   final CommandPanelFrame frame;
     
   CloseActionListener(CommandPanelFrame p_mainFrame)
   {
      frame = p_mainFrame;
   }
   
   public void actionPerformed(ActionEvent p_e)
   {
      frame.close();
   }
}
