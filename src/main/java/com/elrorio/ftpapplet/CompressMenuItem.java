/*
 * Menu item whose execute call delegates to the controller's compressAndUpload.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CompressMenuItem extends AppMenuItem implements Command {

   public CompressMenuItem(ActionListener listener, FtpController controller, String name) {
      super(listener, controller, name);
      // Keeps the controller in the inherited app field, which execute uses.
      app = controller;
   }

   public void execute() {
      app.compressAndUpload();
   }
}
