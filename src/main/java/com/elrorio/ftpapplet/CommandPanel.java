package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CommandPanel extends BasePanel implements Activatable {

  public CommandPanel(ActionListener controller, FtpController owner,
      String varFilePath) {
    super(controller, owner, varFilePath);
  }

  public void activate() {
  }
}
