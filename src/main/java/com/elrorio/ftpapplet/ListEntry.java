package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

/**
 * The ListEntry class is a simple wrapper class that holds data regarding a file or directory entry.
 */
public class ListEntry implements Comparable
{
  /**
   * TYPE_NONE determines that this entry is not a file nor a directory.
   */
  public static final int TYPE_NONE = 2;
  
  /**
   * TYPE_FILE determines that this entry is a file.
   */
  public static final int TYPE_FILE = 0;
  
  /**
   * TYPE_DIRECTORY determines that this entry is a directory.
   */
  public static final int TYPE_DIRECTORY = 1;
  
  private int type = TYPE_NONE;
  private String name = "";
  private Long size;
  private Date modified;
  private int position = 0;
  private int length = 0;
  private ImageIcon icon;
  private boolean selected = true;
  
  /**
   * Constructs the ListEntry.
   *
   * @param name     the name of the file or directory.
   * @param type     TYPE_FILE or TYPE_DIRECTORY.
   * @param position the ID of this entry.
   * @param length   the size, in bytes, of this entry.
   */
  public ListEntry(String name, int type, int position, int length)
  {
    this.type = type;
    this.name = name;
    this.position = position;
    this.length = length;
  }
  
  /**
   * Determines if this entry is selected.
   *
   * @return whether or not this entry is selected.
   */
  public boolean isSelected()
  {
    return selected;
  }
  
  /**
   * Sets the selection status.
   *
   * @param selected whether or not this entry is selected.
   */
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  /**
   * Sets the name.
   *
   * @param name a new file or directory name.
   */
  public void setName(String name)
  {
    this.name = name;
  }
  
  /**
   * Gets the name of this entry.
   *
   * @return file/directory name.
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Sets the current entry type.
   *
   * @param type a new entry type.
   */
  public void setType(int type)
  {
    this.type = type;
  }
  
  /**
   * Gets the entry type.
   *
   * @return either TYPE_FILE or TYPE_DIRECTORY.
   */
  public int getType()
  {
    return type;
  }
  
  /**
   * Sets the ID of this entry.
   *
   * @param position a new ID.
   */
  public void setPosition(int position)
  {
    this.position = position;
  }
  
  /**
   * Gets this entry's ID.
   *
   * @return the row id.
   */
  public int getPosition()
  {
    return position;
  }
  
  /**
   * Gets this entry's length in bytes.
   *
   * @return length in bytes.
   */
  public int getLength()
  {
    return length;
  }
  
  public String toString()
  {
    return name;
  }
  
  /**
   * Gets the entry size.
   *
   * @return the entry size.
   */
  public Long getSize()
  {
    return size;
  }
  
  /**
   * Sets the entry size.
   *
   * @param size the new file size.
   */
  public void setSize(Long size)
  {
    this.size = size;
  }
  
  /**
   * Sets the ImageIcon for this entry.
   *
   * @param icon a new ImageIcon.
   */
  public void setIcon(ImageIcon icon)
  {
    this.icon = icon;
  }
  
  /**
   * Gets the ImageIcon for this entry.
   *
   * @return an ImageIcon icon, for display.
   */
  public ImageIcon getIcon()
  {
    return icon;
  }
  
  /**
   * Sets a new modification date for this entry.
   *
   * @param modified the new date of modification.
   */
  public void setModified(Date modified)
  {
    this.modified = modified;
  }
  
  /**
   * Gets this entry's date of modification.
   *
   * @return date of modification.
   */
  public Date getModified()
  {
    return modified;
  }
  
  public int compareTo(Object o)
  {
    ListEntry listEntry = (ListEntry) o;
    
    return toString().compareToIgnoreCase(listEntry.toString());
  }
  
}
