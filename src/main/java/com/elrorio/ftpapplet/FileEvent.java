/*
 * Event carrying a file and a length; the two-argument form uses a fresh Object as source, while
 * the one-argument form leaves file null and length zero.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.EventObject;

public class FileEvent extends EventObject
{
  private File file = null;
  private long length = 0;
  
  public FileEvent(Object source)
  {
    super(source);
  }
  
  public FileEvent(File file, long length)
  {
    this(new Object());
    this.file = file;
    this.length = length;
  }
  
  public File getFile()
  {
    return file;
  }
  
  public long getLength()
  {
    return length;
  }
}
