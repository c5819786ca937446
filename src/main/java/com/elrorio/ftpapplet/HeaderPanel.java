/*
 * Lays out a file browser component and a folder-picker button in one row, with a 5-pixel gap
 * between them. The content column takes all extra width. The panel background comes from the
 * controller, and the button gets the background that was passed in. The second constructor also
 * enables or disables the button. The button's icon is loaded once per class from a resource path
 * decoded at class load.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel {

  private FileBrowserPanel content;
  
  public HeaderPanel(FileBrowserPanel content, Color background,
    FtpController controller) {
      this.content = content;
      buildPanel(background);
      setBackground(controller.getBackgroundColor());
  }

  public HeaderPanel(FileBrowserPanel content, Color background,
    FtpController controller, boolean folderUpEnabled) {
      this.content = content;
      buildPanelEnabled(background, folderUpEnabled);
      setBackground(controller.getBackgroundColor());
  }

  private void buildPanelEnabled(Color background, boolean folderUpEnabled) {
    // The same icon is passed for both icon arguments.
    FolderPickerButton pickerButton
      = new FolderPickerButton(content, icon, icon);
    pickerButton.setBackground(background);
    pickerButton.setEnabled(folderUpEnabled);

    // Zero columns take their component's preferred width, and the middle column is a fixed 5
    // pixels. Weight 1 on column 1 gives the content all extra width, leaving the button at its
    // preferred size in column 3.
    int[] columnDefinitions = {0,5,0};
    int[] rowDefinitions = {0};
    
    HIGLayout layout = new HIGLayout(columnDefinitions, rowDefinitions);
    HIGConstraints constraints = new HIGConstraints();
    layout.setColumnWeight(1, 1);
    setLayout(layout);

    this.add(content, constraints.rc(1, 1));
    this.add(pickerButton, constraints.rc(1, 3));

  }
  
  private void buildPanel(Color background) {
    FolderPickerButton pickerButton
      = new FolderPickerButton(content, icon, icon);
    pickerButton.setBackground(background);
    
    int[] columnDefinitions = {0,5,0};
    int[] rowDefinitions = {0};
    
    HIGLayout layout = new HIGLayout(columnDefinitions, rowDefinitions);
    HIGConstraints constraints = new HIGConstraints();
    layout.setColumnWeight(1, 1);
    setLayout(layout);

    this.add(content, constraints.rc(1, 1));
    this.add(pickerButton, constraints.rc(1, 3));
  }
  
  /**
   * Resource path for the button icon, decoded at class load with a five-mask XOR keyed on
   * character position.
   */
  private static final String s;

  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 55;
          break;
        case 1:
          mask = 85;
          break;
        case 2:
          mask = 13;
          break;
        case 3:
          mask = 91;
          break;
        default:
          mask = 84;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    s = new String(chars).intern();
  }

  static final byte[] data = new byte[]{};

  /**
   * Must stay after the block that sets s, because static initializers run in text order and s
   * would otherwise still be null here.
   */
  static final ImageIcon icon = new ImageIcon(HeaderPanel.class.getResource(s));
}
