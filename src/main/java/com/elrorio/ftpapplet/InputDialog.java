/*
 * Builds a modal dialog that reads one line of text and turns it into a new local directory,
 * remote directory or S3 bucket. Each constructor lays out a prompt and a text field on row 0. It
 * adds a region dropdown row for a secure session at the bucket list, then the OK/Cancel panel
 * under the field. Action events and Enter key releases both go to handleEvent, which disposes the
 * dialog and picks the action from the event source, the remote flag and whether the dropdown
 * exists.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The InputDialog class is a small modal dialog that asks the user for a line of text.
 */
public class InputDialog extends JDialog implements ActionListener, KeyListener
{
  private FtpController app;
  /**
   * Chooses the remote actions over createLocalDirectory when the dialog is confirmed.
   */
  private boolean remote;
  private JLabel promptLabel;
  private JTextField inputField;
  private JPanel inputPanel;
  private OkCancelPanel buttonPanel;
  private JPanel statusPanel;
  private JLabel regionLabel;
  /**
   * Stays null unless addRegionRow ran; handleEvent treats a non-null box as the cue to create a
   * bucket.
   */
  private JComboBox regionBox;
  private GridBagLayout layout = new GridBagLayout();
  /**
   * Reused for every add; GridBagLayout copies it on add, so each step resets gridx, gridy and
   * weightx while fill and insets carry over.
   */
  private GridBagConstraints constraints = new GridBagConstraints();
  
  public InputDialog(FtpController app, boolean remote, JFrame parent, String title)
  {
    super(parent, title, true);
    // With controlFlag set, only the label and field are built, with no button panel and no pack.
    boolean b = FtpController.controlFlag;
    this.app = app;
    this.remote = remote;
    app.setDialogHolder(this);
    this.setBackground(app.getBackgroundColor());
    this.setLayout(layout);
    
    promptLabel = new JLabel(app.localize(labelKeys[1]));
    promptLabel.setBackground(app.getBackgroundColor());
    // Fixes the label width at 130 pixels, keeping its natural height.
    promptLabel.setPreferredSize(new Dimension(130, promptLabel.getPreferredSize().height));
    promptLabel.setForeground(app.getDialogTextColor());
    promptLabel.setHorizontalAlignment(JLabel.CENTER);
    int row = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.3;
    constraints.gridx = 0;
    constraints.gridy = row;
    add(promptLabel, constraints);
    
    this.inputField = new javax.swing.JTextField(30);
    inputField.addActionListener(this);
    inputField.setBackground(app.getFieldBackground());
    inputField.setForeground(app.getFieldForeground());
    inputField.addKeyListener(new InputKeyHandler(this, null));
    
    constraints.weightx = 0.7;
    constraints.gridx = 1;
    // Post-increment puts the field on row 0 and leaves row at 1 for the next row.
    constraints.gridy = row++;
    add(inputField, constraints);
    
    boolean secure = app.isSecureConnection();
    boolean placeRelative = secure;
    if (!b)
    {
      // An S3 session at its list of buckets makes a bucket:
      if (secure && app.isAtBucketList())
      {
        // Add a row for specifying a region:
        this.addRegionRow(row);
        // Shifts the button panel from row 1 to row 2.
        row++;
      }
      
      buttonPanel = new OkCancelPanel(app, this, this, inputField.getPreferredSize(), false);
      constraints.weightx = 1.0;
      constraints.gridx = 1;
      constraints.gridy = row;
      add(buttonPanel, constraints);
      
      // Pack this InputDialog according to the layout:
      pack();
      // Relative placement applies only when the app's container is a JFrame; otherwise the dialog
      // is centered below.
      placeRelative = app.getContainer() instanceof JFrame;
    }
    
    // Position this InputDialog:
    if (placeRelative)
    {
      this.setLocationRelativeTo(app.getContainer());
      // Returning here keeps centerWindow from overriding the relative position.
      if (!b) return;
    }
    FtpController.centerWindow(this);
  }
  
  /**
   * Same layout as the first constructor, but the prompt text comes from the caller instead of a
   * localized key.
   */
  public InputDialog(FtpController app, boolean remote, JFrame parent, String title, String prompt)
  {
    super(parent, title, true);
    boolean b = FtpController.controlFlag;
    this.app = app;
    this.remote = remote;
    app.setDialogHolder(this);
    this.setBackground(app.getBackgroundColor());
    this.setLayout(layout);
    
    promptLabel = new JLabel(prompt);
    promptLabel.setBackground(app.getBackgroundColor());
    promptLabel.setPreferredSize(new Dimension(130, promptLabel.getPreferredSize().height));
    promptLabel.setForeground(app.getDialogTextColor());
    promptLabel.setHorizontalAlignment(JLabel.CENTER);
    int row = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.3;
    constraints.gridx = 0;
    constraints.gridy = row;
    add(promptLabel, constraints);
    
    inputField = new JTextField(30);
    inputField.addActionListener(this);
    inputField.setBackground(app.getFieldBackground());
    inputField.setForeground(app.getFieldForeground());
    inputField.addKeyListener(new InputKeyHandler(this, null));
    constraints.weightx = 0.7;
    constraints.gridx = 1;
    constraints.gridy = row++;
    // The reused constraints carry this 2-pixel top inset to the region row and button panel added
    // later in this constructor.
    constraints.insets = new Insets(2, 0, 0, 0);
    add(inputField, constraints);
    
    boolean secure = app.isSecureConnection();
    boolean placeRelative = secure;
    if (!b)
    {
      // An S3 session at its list of buckets makes a bucket:
      if (secure && app.isAtBucketList())
      {
        // Add a row for specifying a region:
        this.addRegionRow(row);
        row++;
      }
      
      buttonPanel = new OkCancelPanel(app, this, this, inputField.getPreferredSize(), false);
      constraints.weightx = 1.0;
      constraints.gridx = 1;
      constraints.gridy = row;
      add(buttonPanel, constraints);
      
      // Pack this InputDialog according to the layout:
      pack();
      placeRelative = app.getContainer() instanceof JFrame;
    }
    
    // Position this InputDialog:
    if (placeRelative)
    {
      this.setLocationRelativeTo(app.getContainer());
      if (!b) return;
    }
    FtpController.centerWindow(this);
  }
  
  /**
   * With controlFlag set, the loop stops after the first name and no dropdown is added, so
   * regionBox stays null.
   */
  private void addRegionRow(int row)
  {
    boolean b = FtpController.controlFlag;
    
    constraints.weightx = 0.3;
    constraints.gridx = 0;
    constraints.gridy = row;
    this.regionLabel = new JLabel(app.localize(labelKeys[0]));
    regionLabel.setHorizontalAlignment(JLabel.CENTER);
    this.add(regionLabel, constraints);
    
    Region[] regions = Region.values();
    String[] regionNames = new String[regions.length];
    int i = 0;
    while (i < regions.length)
    {
      regionNames[i] = regions[i].name();
      i++;
      if (b) return;
    }
    
    // Add a dropdown for Amazon s3 regions:
    constraints.weightx = 0.7;
    constraints.gridx = 1;
    constraints.gridy = row;
    this.regionBox = new JComboBox(regionNames);
    this.add(regionBox, constraints);
  }
  
  public void actionPerformed(ActionEvent event)
  {
    handleEvent(event);
  }
  
  /**
   * With controlFlag clear, an OkButton creates a bucket when the dropdown exists, otherwise a
   * remote or local directory according to remote. A CancelButton only closes the dialog, a
   * JTextField acts like OK minus the bucket path, and any other source is ignored.
   */
  private void handleEvent(AWTEvent event)
  {
    boolean b = FtpController.controlFlag;
    
    Object eventSource = event.getSource();
    final String inputText = inputField.getText();
    
    boolean matched = eventSource instanceof OkButton;
    if (!b)
    {
      if (matched)
      {
        if (remote)
        {
          // Each branch disposes before calling the app, so the dialog is closed even if that call
          // throws.
          dispose();
          if (regionBox == null)
          {
            app.makeRemoteDirectory(inputText);
            return;
          }
          app.createBucket(inputText, RegionMapper.toRegion(regionBox.getSelectedItem().toString()));
          return;
        }
        dispose();
        app.createLocalDirectory(inputText);
        return;
      }
      if (eventSource instanceof CancelButton)
      {
        dispose();
        return;
      }
      if (!(eventSource instanceof JTextField))
      {
        return;
      }
      matched = remote;
    }
    if (matched)
    {
      dispose();
      app.makeRemoteDirectory(inputText);
      if (!b) return;
    }
    dispose();
    app.createLocalDirectory(inputText);
  }
  
  /**
   * Only Enter is acted on; the KeyEvent's source then picks the branch in handleEvent just as for
   * action events.
   */
  public void keyReleased(KeyEvent e)
  {
    int keyCode = e.getKeyCode();
    if (keyCode == KeyEvent.VK_ENTER)
    {
      handleEvent(e);
    }
  }
  
  public void keyPressed(KeyEvent e)
  {
  }
  
  public void keyTyped(KeyEvent e)
  {
  }
  
  static JTextField getInputField(InputDialog dialog)
  {
    return dialog.inputField;
  }
  
  /**
   * Returns null if controlFlag was set during construction, since the panel is then never
   * created.
   */
  static OkCancelPanel getButtonPanel(InputDialog dialog)
  {
    return dialog.buttonPanel;
  }
  
  private static final String[] labelKeys =
    new String[]{
      "",
      ""
    };
}
