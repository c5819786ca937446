/*
 * Builds a File menu (save, refresh, exit) and a Help menu (web link, about) with translated
 * labels. The bar acts as the ActionListener for every item and dispatches each click by casting
 * the event source to Command and calling execute(). Every item added this way must therefore
 * implement Command. refreshLabels re-reads the labels later through the controller's localize
 * instead of the translator.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class MainMenuBar extends JMenuBar implements ActionListener {

   private FtpController app = null;
   private Translator translator = null;
   private com.elrorio.ftpapplet.tree.SaveMenuItem saveItem = null;
   private RefreshMenuItem refreshItem = null;
   private ExitMenuItem exitItem;
   private AboutMenuItem aboutItem;
   private WebLinkAction webLinkItem;
   private JMenu fileMenu;
   private JMenu helpMenu;
   
   /**
    * Key indexes: 0 web link, 1 refresh, 2 File menu, 3 save, 4 about, 5 Help menu, 6 exit.
    */
   private static final String[] labelKeys = {
      ""
      .intern(),
      ""
      .intern(),
      ""
      .intern(),
      ""
      .intern(),
      ""
      .intern(),
      ""
      .intern(),
      ""
      .intern()

   };

   public MainMenuBar(FtpController source,
                      Translator translator) {
      this.app = source;
      this.translator = translator;
      buildMenus();
   }
   
   public RefreshMenuItem getRefreshItem() {
      return refreshItem;
   }

   /**
    * Each item gets this bar as its listener, so its clicks come back to actionPerformed. Within
    * the Help menu, the web link item is added before the about item.
    */
   private void buildMenus() {
      fileMenu = new JMenu(translator.translate(
               labelKeys[2])
            );
      fileMenu.setMnemonic((int) 'F');
      saveItem = new com.elrorio.ftpapplet.tree.SaveMenuItem(this, app, translator.translate(
               labelKeys[3])
            );
      saveItem.setMnemonic((int) 'S');
      fileMenu.add(saveItem);
      refreshItem = new RefreshMenuItem(this, app, translator.translate(
               labelKeys[1])
            );
      refreshItem.setMnemonic((int) 'G');
      fileMenu.add(refreshItem);
      exitItem = new ExitMenuItem(this, app, translator.translate(
               labelKeys[6])
            );
      exitItem.setMnemonic((int) 'E');
      fileMenu.add(exitItem);
      this.add(fileMenu);

      helpMenu = new JMenu(translator.translate(
               labelKeys[5])
            );                  
      helpMenu.setMnemonic((int) 'H');

      aboutItem = new AboutMenuItem(this, app, translator.translate(
               labelKeys[4])
            );
      aboutItem.setMnemonic((int) 'A');
     
      webLinkItem = new WebLinkAction(this, app, translator.translate(
               labelKeys[0])
            );
      webLinkItem.setMnemonic((int) 'C');

      helpMenu.add(webLinkItem);
      helpMenu.add(aboutItem);
      this.add(helpMenu);
   }

   /**
    * Any source that is not a Command throws ClassCastException here.
    */
   public void actionPerformed(ActionEvent ae) {
      ((Command) ae.getSource()).execute();
   }

   /**
    * Resets the text of the menus and items from their keys via app.localize, using the same
    * indexes as buildMenus.
    */
   protected void refreshLabels() {
      fileMenu.setText(app.localize(labelKeys[2]));
      saveItem.setText(app.localize(labelKeys[3]));
      refreshItem.setText(app.localize(labelKeys[1]));
      exitItem.setText(app.localize(labelKeys[6]));
      helpMenu.setText(app.localize(labelKeys[5]));
      aboutItem.setText(app.localize(labelKeys[4]));
   }

}
