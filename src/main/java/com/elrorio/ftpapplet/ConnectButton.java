/*
 * Toolbar button that registers itself with the controller as its connect button and, when run as
 * a Command, asks the controller to connect.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConnectButton extends ToolbarButton implements Command {

   public ConnectButton(ActionListener listener,
                          FtpController controller,
                          String text) {
      super(
         listener,
         controller,
         text
      );
      // Registration runs after the superclass constructor, so the controller gets a button whose
      // listener and text are already set.
      controller.setConnectButton(this);
   }
   
   public void execute() {
      controller.connect();
   }

}
