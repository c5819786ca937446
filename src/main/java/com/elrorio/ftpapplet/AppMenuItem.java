/*
 * Menu item that takes its background and foreground from the controller's button colors and sends
 * its clicks to the given listener. It keeps the controller in app so subclasses can reach it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class AppMenuItem extends JMenuItem {

   protected FtpController app = null;

   public AppMenuItem(ActionListener list, FtpController source, String text) {
      super(text);
      configure(list, source, text);
   }

   private void configure(ActionListener list, FtpController source, String text) {
      app = source;
      setBackground(source.getButtonBackground());
      setForeground(source.getButtonForeground());
      addActionListener(list);
   }
}
