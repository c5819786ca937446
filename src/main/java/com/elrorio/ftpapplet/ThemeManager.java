/*
 * Holds one DialogResult in a static field shared by all callers. It starts as DEFAULT, and
 * resetTheme returns it to DEFAULT.
 */
package com.elrorio.ftpapplet;

public class ThemeManager {

   private static DialogResult theme = DialogResult.DEFAULT;
   
   public static void setTheme(DialogResult newTheme) {
      theme = newTheme;
   }
   
   public static DialogResult getTheme() {
      return theme;
   }
   
   public static void resetTheme() {
      theme = DialogResult.DEFAULT;
   }
   
}
