/*
 * Keeps process-wide counts of active and queued operations and, once both drain, resets the theme
 * and may show a completion dialog. All state is static, and every method that changes it is
 * synchronized on the class, so adjustments and releases from different worker threads happen one
 * at a time. Callers raise or lower the counts with the adjust methods and lower them one step at
 * a time with the release methods; only a release can lead to showCompletion. Each change prints
 * the new count to the console, except that the adjust methods stay silent while
 * FtpController.controlFlag is set.
 */
package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

public class ActivityTracker
{
   /**
    * Entry 0 is printed before the active count, entry 3 before the queued count, and entries 1
    * and 2 are localized into the completion dialog's title and message.
    */
   private static final String[] strings;
   private static int activeCount;
   private static int queuedCount;
   /**
    * Starts true, and the adjust methods only ever set it back to true; a false value must come
    * through setShowErrors.
    */
   private static boolean showErrors;

   // XOR-decodes the string table
   static {
      String[] array = new String[4];
      char[] c = "".toCharArray();
      int i = "".length();
      char[] array2 = c;
      // The key repeats every five characters: position 0 uses 67, position 1 uses 20, position 2
      // uses 57, position 3 uses 116, position 4 uses 126, and position 5 wraps back to 67.
      for (int j = 0; i > j; j++) {
         c = array2;
         int n = j;
         char ch = c[n];
         int n2;
         switch (j % 5) {
            case 0:
               n2 = 67;
               break;
            case 1:
               n2 = 20;
               break;
            case 2:
               n2 = 57;
               break;
            case 3:
               n2 = 116;
               break;
            default:
               n2 = 126;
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
               n5 = 67;
               break;
            case 1:
               n5 = 20;
               break;
            case 2:
               n5 = 57;
               break;
            case 3:
               n5 = 116;
               break;
            default:
               n5 = 126;
               break;
         }
         c2[n4] = (char)(ch2 ^ n5);
      }
      String s2 = new String(array3).intern();
      int n6 = 1;
      array[n6] = s2;
      char[] c3 = "".toCharArray();
      int i2 = "".length();
      char[] array4 = c3;
      for (int j2 = 0; i2 > j2; j2++) {
         c3 = array4;
         int n7 = j2;
         char ch3 = c3[n7];
         int n8;
         switch (j2 % 5) {
            case 0:
               n8 = 67;
               break;
            case 1:
               n8 = 20;
               break;
            case 2:
               n8 = 57;
               break;
            case 3:
               n8 = 116;
               break;
            default:
               n8 = 126;
               break;
         }
         c3[n7] = (char)(ch3 ^ n8);
      }
      String s3 = new String(array4).intern();
      int n9 = 2;
      array[n9] = s3;
      char[] c4 = "".toCharArray();
      int l2 = "".length();
      char[] array5 = c4;
      for (int m = 0; l2 > m; m++) {
         c4 = array5;
         int n10 = m;
         char ch4 = c4[n10];
         int n11;
         switch (m % 5) {
            case 0:
               n11 = 67;
               break;
            case 1:
               n11 = 20;
               break;
            case 2:
               n11 = 57;
               break;
            case 3:
               n11 = 116;
               break;
            default:
               n11 = 126;
               break;
         }
         c4[n10] = (char)(ch4 ^ n11);
      }
      String s4 = new String(array5).intern();
      int n12 = 3;
      array[n12] = s4;
      strings = array;
      ActivityTracker.activeCount = 0;
      ActivityTracker.queuedCount = 0;
      ActivityTracker.showErrors = true;
   }

   /**
    * countChange may be negative, and no lower bound is enforced; this path never calls
    * showCompletion, even when the count reaches zero.
    */
   public static synchronized void adjustActiveCount(int countChange) {
      ActivityTracker.activeCount += countChange;
      if (!FtpController.controlFlag) {
         // Any positive count turns showErrors back on, so a later completion shows the dialog
         // unless setShowErrors(false) is called after this point.
         if (ActivityTracker.activeCount > 0) {
            setShowErrors(true);
         }
         System.out.println(ActivityTracker.strings[0] + ActivityTracker.activeCount);
      }
   }

   public static synchronized void adjustQueuedCount(int countChange) {
      ActivityTracker.queuedCount += countChange;
      if (!FtpController.controlFlag) {
         if (ActivityTracker.queuedCount > 0) {
            setShowErrors(true);
         }
         System.out.println(ActivityTracker.strings[3] + ActivityTracker.queuedCount);
      }
   }

   /**
    * Completion fires only when activeCount reaches zero. With active 1 and queued 0, this call
    * triggers it; with active 1 and queued 2, it waits until releaseQueued brings queued to zero
    * while active is already zero. While controlFlag is set, the queued count is ignored.
    */
   public static synchronized void releaseActive(FtpController controller) {
      --ActivityTracker.activeCount;
      System.out.println(ActivityTracker.strings[0] + ActivityTracker.activeCount);
      if (ActivityTracker.activeCount == 0) {
         if (ActivityTracker.queuedCount == 0 || FtpController.controlFlag) {
            showCompletion(controller);
         }
      }
   }

   public static synchronized void releaseQueued(FtpController controller) {
      --ActivityTracker.queuedCount;
      System.out.println(ActivityTracker.strings[3] + ActivityTracker.queuedCount);
      if (ActivityTracker.activeCount == 0) {
         if (ActivityTracker.queuedCount == 0 || FtpController.controlFlag) {
            showCompletion(controller);
         }
      }
   }

   public static synchronized void setShowErrors(boolean showErrors) {
      ActivityTracker.showErrors = showErrors;
   }

   /**
    * Not synchronized itself, but when reached from a release method it runs while the class lock
    * is still held.
    */
   public static void showCompletion(FtpController controller) {
      boolean show = controller.getShowCompletionMessage();
      // Without controlFlag, the controller's setting acts as a gate and showErrors then decides;
      // with controlFlag set, the controller's setting alone decides.
      if (!FtpController.controlFlag) {
         if (!show) {
            ThemeManager.resetTheme();
            return;
         }
         show = ActivityTracker.showErrors;
      }
      if (show) {
         JOptionPane.showMessageDialog(controller.getContainer(), controller.localize(ActivityTracker.strings[2]), controller.localize(ActivityTracker.strings[1]), JOptionPane.INFORMATION_MESSAGE);
      }
      // The theme is reset on every path, whether or not the dialog appears.
      ThemeManager.resetTheme();
   }
}
