/*
 * Modal text-input dialog owned by the frame that holds the controller's container. The
 * constructor builds a label-and-field row and an OK/Cancel row, then shows itself. Modality makes
 * setVisible(true) block until the dialog is hidden, so callers read isCancelled and getInputText
 * after the constructor returns. OK closes only on non-empty trimmed text, while Cancel or the
 * window close button sets cancelled. On the first key release, a fixed suffix is appended to the
 * text and the caret is moved back four positions.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class PromptDialog extends JDialog implements KeyListener, ActionListener, WindowListener {
   private JTextField inputField;
   /**
    * cancelled is set by Cancel or by closing the window; completed limits the suffix append to
    * the first key release.
    */
   private boolean cancelled;
   private boolean completed;
   private JButton okButton;
   private JButton cancelButton;
   final FtpController app;
   /**
    * Indices as used: 0 Cancel label, 1 OK label, 2 field label, 3 title key passed to localize, 4
    * suffix appended on the first key release.
    */
   private static final String[] strings;

   static {
      // decodes the scrambled string table
      final char[] key = { 126, 126, 38, 119, 38 };
      final String[] sources = { "", "", "", "", "" };
      final String[] decoded = new String[sources.length];
      for (int n = 0; n < sources.length; n++) {
         final char[] chars = sources[n].toCharArray();
         for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
         }
         decoded[n] = new String(chars).intern();
      }
      strings = decoded;
   }

   public PromptDialog(final FtpController app) {
      // The true argument makes the dialog modal, which is what lets the constructor wait for the
      // user.
      super(JOptionPane.getFrameForComponent(FtpController.getContainerOf(app)), true);
      this.inputField = null;
      this.cancelled = false;
      this.completed = false;
      this.okButton = null;
      this.cancelButton = null;
      this.app = app;
      this.setLayout(new GridLayout(2, 1));
      this.addWindowListener(this);
      final JPanel inputPanel = new JPanel();
      inputPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      this.inputField = new JTextField();
      this.inputField.setPreferredSize(new Dimension(300, 22));
      this.inputField.addKeyListener(this);
      final JLabel label = new JLabel(strings[2]);
      label.setVerticalTextPosition(SwingConstants.CENTER);
      label.setHorizontalTextPosition(SwingConstants.CENTER);
      inputPanel.add(label);
      inputPanel.add(this.inputField);
      inputPanel.setBackground(app.getBackgroundColor());
      final JPanel panelButton = new JPanel();
      panelButton.setBackground(app.getBackgroundColor());
      panelButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
      panelButton.add(this.okButton = new JButton(strings[1]));
      this.okButton.setPreferredSize(new Dimension(75, 25));
      this.okButton.setVerticalTextPosition(SwingConstants.CENTER);
      this.okButton.setHorizontalTextPosition(SwingConstants.CENTER);
      this.okButton.addActionListener(this);
      panelButton.add(this.cancelButton = new JButton(strings[0]));
      this.cancelButton.setPreferredSize(new Dimension(75, 25));
      this.cancelButton.setVerticalTextPosition(SwingConstants.CENTER);
      this.cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
      this.cancelButton.addActionListener(this);
      // The default button makes Enter in the field fire okButton's actionPerformed.
      this.getRootPane().setDefaultButton(this.okButton);
      this.getContentPane().add(inputPanel);
      this.getContentPane().add(panelButton);
      this.setTitle(app.localize(strings[3]));
      this.pack();
      this.setLocationRelativeTo(JOptionPane.getFrameForComponent(FtpController.getContainerOf(app)));
      // Blocks here until the dialog is hidden, so every component and listener must be set up
      // before this call.
      this.setVisible(true);
   }

   public void setCancelled(final boolean cancelled) {
      this.cancelled = cancelled;
   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   public String getInputText() {
      // Trimmed, so input of only spaces counts as empty for the OK check.
      return this.inputField.getText().trim();
   }

   @Override
   public void keyPressed(final KeyEvent event) {
   }

   @Override
   public void keyReleased(final KeyEvent event) {
      // With controlFlag clear, only the first release appends strings[4] to the trimmed text;
      // later releases return early. The caret then moves four positions back from where setText
      // left it.
      boolean flag = FtpController.controlFlag;
      if (!flag) {
         if (this.completed) {
            return;
         }
         this.completed = true;
         this.inputField.setText(this.getInputText() + strings[4]);
      }
      this.inputField.setCaretPosition(this.inputField.getCaretPosition() - 4);
   }

   @Override
   public void keyTyped(final KeyEvent event) {
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      boolean flag = FtpController.controlFlag;
      // OK with empty trimmed text refocuses the field and keeps the dialog open. Otherwise OK
      // hides it with cancelled still false. Cancel sets cancelled before hiding, so the blocked
      // constructor returns with isCancelled true.
      boolean matches = event.getSource().equals(this.okButton);
      if (!flag) {
         if (matches) {
            if (this.getInputText().length() > 0) {
               this.setVisible(false);
               return;
            }
            this.inputField.requestFocus();
            return;
         }
         matches = event.getSource().equals(this.cancelButton);
      }
      if (matches) {
         this.setCancelled(true);
         this.setVisible(false);
      }
   }

   @Override
   public void windowActivated(final WindowEvent event) {
   }

   @Override
   public void windowClosed(final WindowEvent event) {
   }

   @Override
   public void windowClosing(final WindowEvent event) {
      // The window close control counts as cancel; JDialog's default close operation then hides
      // the dialog.
      this.setCancelled(true);
   }

   @Override
   public void windowDeactivated(final WindowEvent event) {
   }

   @Override
   public void windowDeiconified(final WindowEvent event) {
   }

   @Override
   public void windowIconified(final WindowEvent event) {
   }

   @Override
   public void windowOpened(final WindowEvent event) {
   }
}
