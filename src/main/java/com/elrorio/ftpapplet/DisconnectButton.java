/*
 * A toolbar button that registers itself with the controller, which enables it only while
 * connected, and ends the session when executed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class DisconnectButton extends ToolbarButton implements Command {

   public DisconnectButton(ActionListener listener,
                           FtpController controller,
                           String text) {
      super(listener, controller, text);
      controller.setDisconnectButton(this);
   }

   public void execute() {
      controller.disconnect();
   }

}
