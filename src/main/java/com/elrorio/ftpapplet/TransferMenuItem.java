/*
 * Menu item command that, when executed, uploads the selection for a local item or downloads
 * selected files for a remote one.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class TransferMenuItem extends AppMenuItem implements Command
{
  boolean remote = false;
  
  public TransferMenuItem(ActionListener actionListener, FtpController app,
    String eventName, boolean remote)
  {
   super(actionListener,app,eventName);
   this.remote=remote;
   this.app=app;
  }
  
  public void execute()
  {
    boolean b = FtpController.controlFlag;
    
    // With controlFlag set, execute always downloads regardless of remote.
    if (!b && !remote)
    {
      app.uploadSelected();
      return;
    }
    app.downloadSelectedFiles();
  }
}
