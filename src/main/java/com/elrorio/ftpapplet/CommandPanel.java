/*
 * A panel that hands its listener, controller and name to BasePanel and whose activate hook does
 * nothing.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CommandPanel extends BasePanel implements Activatable {

  public CommandPanel(ActionListener listener, FtpController controller,
      String name) {
    super(listener, controller, name);
  }

  public void activate() {
  }
}
