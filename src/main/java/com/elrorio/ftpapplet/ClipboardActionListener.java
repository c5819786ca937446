/*
 * Acts on a log panel's text area in response to two action commands: one empties the log, and the
 * other copies its whole text to the system clipboard. Each command is recognised by comparing the
 * event's action command with a two-entry table built in the static block; any other command is
 * ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardActionListener implements ActionListener
{
   /**
    * The LogPanel whose text area both commands act on.
    */
   final LogPanel panel;
   private static final String[] strings;

   // XOR-decodes the action command table
   static {
      String[] array = new String[2];
      char[] c = "".toCharArray();
      int i = "".length();
      char[] array2 = c;
      for (int j = 0; i > j; j++) {
         c = array2;
         int n = j;
         char ch = c[n];
         int n2;
         switch (j % 5) {
            case 0:
               n2 = 16;
               break;
            case 1:
               n2 = 87;
               break;
            case 2:
               n2 = 45;
               break;
            case 3:
               n2 = 67;
               break;
            default:
               n2 = 17;
               break;
         }
         c[n] = (char)(ch ^ n2);
      }
      String s = new String(array2).intern();
      int n3 = 0;
      array[n3] = s;
      char[] c2 = "".toCharArray();
      int k = "".length();
      char[] array3 = c2;
      for (int l = 0; k > l; l++) {
         c2 = array3;
         int n4 = l;
         char ch2 = c2[n4];
         int n5;
         switch (l % 5) {
            case 0:
               n5 = 16;
               break;
            case 1:
               n5 = 87;
               break;
            case 2:
               n5 = 45;
               break;
            case 3:
               n5 = 67;
               break;
            default:
               n5 = 17;
               break;
         }
         c2[n4] = (char)(ch2 ^ n5);
      }
      String s2 = new String(array3).intern();
      int n6 = 1;
      array[n6] = s2;
      strings = array;
   }
   
   private ClipboardActionListener(LogPanel panel)
   {
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      // Entry 1 is the clearing command. While FtpController.controlFlag is set, the second
      // comparison is skipped, so a match on entry 1 copies instead of clearing, and entry 0 does
      // nothing.
      boolean matches = e.getActionCommand().equals(ClipboardActionListener.strings[1]);
      if (!FtpController.controlFlag) {
         if (matches) {
            this.panel.getTextArea().setText("");
            // After clearing, the document length is zero, so the caret goes to position 0.
            this.panel.getTextArea().setCaretPosition(this.panel.getTextArea().getDocument().getLength());
            return;
         }
         matches = e.getActionCommand().equals(ClipboardActionListener.strings[0]);
      }
      if (matches) {
         Toolkit tk = Toolkit.getDefaultToolkit();
         Clipboard clip = tk.getSystemClipboard();
         StringSelection s = new StringSelection(this.panel.getTextArea().getText());
         // A null owner means no notification arrives when other content later replaces the
         // clipboard.
         clip.setContents(s, null);
      }  
   }
   
   /**
    * Package-visible constructor that ignores its marker argument and delegates to the private
    * constructor.
    */
   ClipboardActionListener(LogPanel panel, SyntheticMarker marker)
   {
      this(panel);
   }
}
