package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CommandButton2 extends AppMenuItem implements Command {

   public CommandButton2(ActionListener actionlistener, FtpController ftpcontroller, String name) {
      super(actionlistener, ftpcontroller, name);
      app = ftpcontroller;
   }

   public void execute() {
      app.compressAndUpload();
   }
}
