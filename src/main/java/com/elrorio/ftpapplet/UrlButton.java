/*
 * Toolbar button that, when run as a Command, opens the controller's help URL in the applet's
 * browser context, using defaultUrl when the controller returns null.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class UrlButton extends ToolbarButton implements Command {

   private static final String target = ""
                                      .intern();
   private static final String defaultUrl = ""
                                          .intern();

   public UrlButton(ActionListener listener, FtpController source, String text) {
      super(listener, source, text);
   }

   /**
    * The controller's container must be a JApplet, or the cast throws ClassCastException. A
    * malformed URL is printed and nothing is opened. target is passed as the frame name to
    * showDocument.
    */
   public void execute() {
      try {
         String url = controller.getHelpUrl();
         if (url == null) {
            url = defaultUrl;
         }
         ((JApplet) controller.getContainer()).getAppletContext()
            .showDocument(new URL(url), target);
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
   }

}
