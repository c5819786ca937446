package com.elrorio.ftpapplet;

import javax.swing.JComponent;

public class BooleanOption extends ToggleOption
{
  public BooleanOption(FtpController app)
  {
    super(app);
    boolean b = true;
    if (!FtpController.controlFlag)
    {

      if (this.app.getConfigValue(settingKey) != null)
      {

        b = Boolean.valueOf(app.getConfigValue(settingKey)).booleanValue();
      }
    }
    this.setValue(b);
  }

  /**
   * Opens the selected file.
   *
   * @param component the component to be used in performing the event.
   */
  @Override
  protected void handleAction(JComponent component)
  {
    app.openSelectedFile();
  }


  private static final String settingKey = "";
}
