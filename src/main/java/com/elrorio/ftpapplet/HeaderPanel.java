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
    FolderPickerButton downLevel
      = new FolderPickerButton(content, icon, icon);
    downLevel.setBackground(background);
    downLevel.setEnabled(folderUpEnabled);

    int[] columnDefinitions = {0,5,0};
    int[] rowDefinitions = {0};
    
    HIGLayout fileBrowseLayout = new HIGLayout(columnDefinitions, rowDefinitions);
    HIGConstraints constraints = new HIGConstraints();
    fileBrowseLayout.setColumnWeight(1, 1);
    setLayout(fileBrowseLayout);

    this.add(content, constraints.rc(1, 1));
    this.add(downLevel, constraints.rc(1, 3));

  }
  
  private void buildPanel(Color background) {
    FolderPickerButton downLevel
      = new FolderPickerButton(content, icon, icon);
    downLevel.setBackground(background);
    
    int[] columnDefinitions = {0,5,0};
    int[] rowDefinitions = {0};
    
    HIGLayout fileBrowseLayout = new HIGLayout(columnDefinitions, rowDefinitions);
    HIGConstraints constraints = new HIGConstraints();
    fileBrowseLayout.setColumnWeight(1, 1);
    setLayout(fileBrowseLayout);

    this.add(content, constraints.rc(1, 1));
    this.add(downLevel, constraints.rc(1, 3));
  }
  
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

  static final ImageIcon icon = new ImageIcon(HeaderPanel.class.getResource(s));
}
