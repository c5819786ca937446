package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CompressMenuItem extends AppMenuItem implements Command {

   public CompressMenuItem(ActionListener actionlistener, FtpController ftpcontroller, String name) {
      super(actionlistener, ftpcontroller, name);
      app = ftpcontroller;
   }

   public void execute() {
      app.compressAndUpload();
   }
}
