/*
 * Opens a file chooser seeded with the text field's contents when the field fires an action. If
 * the user approves, it selects the chosen file in the owner panel's file browser and records the
 * chooser's directory as the owner's directory. It then stores that directory under a properties
 * key, saves the properties and refreshes the display.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTextField;

class BrowseFieldListener implements ActionListener {
  final JTextField field;
  final PreferencesPanel owner;
  /**
   * Properties key for the saved directory, built once at class load by XORing each character with
   * one of five masks picked by its index modulo 5.
   */
  private static final String property;

  static {
     char[] chars = "".toCharArray();
     int length = chars.length;

     for(int i = 0; length > i; ++i) {
        char c = chars[i];
        byte mask;
        switch(i % 5) {
        case 0:
           mask = 77;
           break;
        case 1:
           mask = 117;
           break;
        case 2:
           mask = 113;
           break;
        case 3:
           mask = 68;
           break;
        default:
           mask = 15;
        }

        chars[i] = (char)(c ^ mask);
     }

     property = (new String(chars)).intern();
  }

  BrowseFieldListener(PreferencesPanel owner, JTextField field) {
     this.owner = owner;
     this.field = field;
  }

  public void actionPerformed(ActionEvent event) {
     String text = this.field.getText();
     // A null or empty field does nothing, so no chooser is shown.
     if(text != null && text.length() > 0) {
        // Set before showDialog so the dialog works against this owner's current file browser.
        FileChooserDialog.browser = PreferencesPanel.getFileBrowser(this.owner);
        FileChooserDialog chooser = FileChooserDialog.showDialog(text, null);
        if(chooser.isApproved()) {
           try {
              File file = chooser.getSelectedFile();
              PreferencesPanel.getFileBrowser(this.owner).selectFile(file, true);
              PreferencesPanel.setDirectory(this.owner, chooser.getDirectory());
              // The value is read back through the owner after setDirectory, so the stored value
              // is whatever the owner recorded rather than the chooser's raw result.
              this.owner.properties.setProperty(property, PreferencesPanel.getDirectory(this.owner));
              PreferencesPanel.saveProperties(this.owner);
              PreferencesPanel.refreshDisplay(this.owner);
           } catch (Exception e) {
              e.printStackTrace();
           }

        }
     }
  }
}
