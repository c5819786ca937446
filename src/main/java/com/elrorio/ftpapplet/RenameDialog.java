/*
 * Modal dialog that asks for a new name for a local or remote entry. It shows a label and a text
 * field prefilled with the current name above an OK/Cancel button panel. Enter in the field, a
 * delivered Enter key release or OK passes the old name, new text and handler to the controller's
 * remote or local rename, while Cancel asks the controller to close the dialog. Each constructor
 * registers the dialog with the controller, and setValue, setHandler and setRemote let one
 * instance be reused for another entry.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RenameDialog extends JDialog implements ActionListener, KeyListener
{
  private JLabel label;
  private JTextField textField;
  private JPanel panel;
  private DialogButtonPanel buttonPanel;
  private FtpController controller;
  private String value;
  private boolean remote;
  private ListEntry handler;  
  /**
   * Localization key for the first constructor's label, decoded at class load by XORing each
   * character with one of five masks chosen by index modulo 5.
   */
  private static final String labelKey;

  static {
     char[] chars = "".toCharArray();
     int length = chars.length;

     for(int i = 0; length > i; ++i) {
        char c = chars[i];
        byte mask;
        switch(i % 5) {
        case 0:
           mask = 99;
           break;
        case 1:
           mask = 32;
           break;
        case 2:
           mask = 87;
           break;
        case 3:
           mask = 38;
           break;
        default:
           mask = 85;
        }

        chars[i] = (char)(c ^ mask);
     }

     labelKey = (new String(chars)).intern();
  }  
    
  public RenameDialog(FtpController controller, ListEntry handler, String value,
    boolean remote, JFrame parent, String title) {
      super(parent, title, true);
      this.controller = controller;
      this.handler = handler;
      this.value = value;
      this.remote = remote;
      this.setBackground(controller.getDialogBackground());
     
      // 11-pixel margins surround one content column. Rows alternate margin, label and field, gap,
      // buttons and margin, so content goes to row 2 and buttons to row 4, both in column 2.
      int[] columnSizes = {11, 0, 11};
      int[] rowSizes = {11, 0, 11, 0, 11};
      
      HIGLayout layout = new HIGLayout(columnSizes, rowSizes);
      HIGConstraints constraints = new HIGConstraints();
      
      this.getContentPane().setLayout(layout);
      panel = new JPanel();

      label = new JLabel(controller.localize(labelKey));      
      label.setForeground(controller.getDialogTextColor());
      textField = new JTextField(value, 20);
      textField.setBackground(controller.getFieldBackground());
      textField.setForeground(controller.getFieldForeground());
      textField.addActionListener(this);
      panel.add(label);
      panel.add(textField);
      this.getContentPane().add(panel, constraints.rc(2, 2));
      
      // Built after the text field because it receives the field's preferred size, which depends
      // on the field's text and 20-column width.
      buttonPanel = new DialogButtonPanel(controller, this, this, 
        textField.getPreferredSize());
      this.getContentPane().add(buttonPanel, constraints.rc(4, 2, ""));

      // Packing happens before the focus listener is added and before the dialog is handed to the
      // controller.
      this.pack();   
      textField.addFocusListener(new SelectAllOnFocus(this));
      controller.setRenameDialog(this);
  }
  
  public RenameDialog(FtpController controller, ListEntry handler, String value,
    boolean remote, JFrame parent, String title, String label) {
      super(parent, title, true);
      this.controller = controller;
      this.handler = handler;
      this.value = value;
      this.remote = remote;
      this.setBackground(controller.getDialogBackground());
     
      int[] columnSizes = {11, 0, 11};
      int[] rowSizes = {11, 0, 11, 0, 11};
      
      HIGLayout layout = new HIGLayout(columnSizes, rowSizes);
      HIGConstraints constraints = new HIGConstraints();
      
      this.getContentPane().setLayout(layout);
      panel = new JPanel();

      // Differs from the first constructor only here: the given label text is used as is, without
      // localization.
      this.label = new JLabel(label);      
      this.label.setForeground(controller.getDialogTextColor());
      textField = new JTextField(value, 20);
      textField.setBackground(controller.getFieldBackground());
      textField.setForeground(controller.getFieldForeground());
      textField.addActionListener(this);
      panel.add(this.label);
      panel.add(textField);
      this.getContentPane().add(panel, constraints.rc(2, 2));
      
      buttonPanel = new DialogButtonPanel(controller, this, this, 
        textField.getPreferredSize());
      this.getContentPane().add(buttonPanel, constraints.rc(4, 2, ""));

      this.pack();   
      textField.addFocusListener(new SelectAllOnFocus(this));
      controller.setRenameDialog(this);
  }

  public void actionPerformed(ActionEvent e) {
    submit(e);    
  }
  
  public void keyReleased(KeyEvent e)
  {
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      submit(e);
    }
  }
  
  private void submit(AWTEvent e)
  {
    Object source = e.getSource();
    
    // Enter in the text field fires an ActionEvent whose source is the field, so it renames
    // exactly like OK; submit itself never hides the dialog.
    if(source instanceof OkButton || source instanceof JTextField)
    {
      String newName = textField.getText();

      // The old name passed on is value, set at construction or by setValue, not the edited field
      // text.
      if (remote) {
        controller.renameRemoteFile(value, newName, handler);
      }
      else {
        controller.renameLocalFile(value, newName, handler);
      }
      return;
    }
    
    // Events from any other source, such as a key release from another component, are ignored.
    if(source instanceof CancelButton)
    {
      controller.closeRenameDialog();
    } 
  }
    
  public void selectAll() {
    textField.selectAll();
  }
  
  public ListEntry getHandler() {
    return handler;
  }

  public void setHandler(ListEntry handler) {
    this.handler = handler;
  }
  
  /**
   * Resets both the old name and the field text for reuse, then requests focus so the user can
   * type at once.
   */
  public void setValue(String val) {
    value = val;
    textField.setText(val);
    textField.requestFocus();    
  }
  
  public void setRemote(boolean remote) {
    this.remote = remote;
  }
  
  public void keyPressed(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Static accessor that gives same-package code access to the private text field.
   */
  static JTextField getTextField(RenameDialog dialog) {
    return dialog.textField;
  }
}
