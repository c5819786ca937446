/*
 * Holds a File and a path string for a remote location.
 */
package com.elrorio.ftpapplet;

import java.io.File;

public class RemoteLocation {

   private File file = null;
   private String path = null;
   
   public void setFile(File f) {
      this.file = f;
   }
   
   public File getFile() {
      return this.file;
   }
   
   public void setPath(String str) {
      this.path = str;
   }
   
   public String getPath() {
      return this.path;
   }
   
   /**
    * Returns an empty string for the root path "/" and the path otherwise. Throws
    * NullPointerException if no path has been set.
    */
   public String getDisplayPath() {
      String currentPath = getPath();
      return currentPath.equals("/")
             ? ""
             : getPath();
   }
}
