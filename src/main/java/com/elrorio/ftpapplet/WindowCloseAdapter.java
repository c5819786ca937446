/*
 * Closes the CommandPanelFrame through close() when its window is closing, the same call
 * CloseActionListener makes.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
    final CommandPanelFrame frame;
     
    WindowCloseAdapter(CommandPanelFrame p_mainFrame)
    {
        super();
        frame = p_mainFrame;
    }
    
    @Override
    public void windowClosing(WindowEvent p_e)
    {
        frame.close();
    }
}
