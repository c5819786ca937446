package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class TransferMenuItem extends AppMenuItem implements Command
{
  boolean alternate = false;
  
  public TransferMenuItem(ActionListener actionListener, FtpController app,
    String eventName, boolean alternate)
  {
   super(actionListener,app,eventName);
   this.alternate=alternate;
   this.app=app;
  }
  
  public void execute()
  {
    boolean b = FtpController.controlFlag;
    
    if (!b && !alternate)
    {
      app.uploadSelected();
      return;
    }
    app.downloadSelectedFiles();
  }
}
