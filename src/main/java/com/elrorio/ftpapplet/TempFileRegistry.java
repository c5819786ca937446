package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

/**
 * Class to register temporal files so they can be deleted later.
 */
public class TempFileRegistry
{
  private static Vector<File> files;
  private static final String[] strings;

  static
  {
    String[] strings_ = new String[2];

    char[] chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 91;
          break;
        case 1:
          obf = 11;
          break;
        case 2:
          obf = 46;
          break;
        case 3:
          obf = 64;
          break;
        default:
          obf = 35;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[0] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 91;
          break;
        case 1:
          obf = 11;
          break;
        case 2:
          obf = 46;
          break;
        case 3:
          obf = 64;
          break;
        default:
          obf = 35;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[1] = new String(chars).intern();

    strings = strings_;
  }

  static
  {
    files = new Vector<>();
  }

  /**
   * Method to register a temporal file on the system.
   *
   * @param file File to be registered
   */
  public static void register(File file)
  {
    files.add(file);
  }

  /**
   * Method to unregister a temporal file on the system.
   *
   * @param file File to be unregistered
   */
  public static void unregister(File file)
  {
    files.remove(file);
  }

  /**
   * Method to clear the vector with the temp files for registry.
   */
  public static void clear()
  {
    files.clear();
  }

  /**
   * Method to delete the registered files on the system disk.
   */
  public static void deleteAll()
  {
    for (File file : files)
    {
      if (file.exists())
      {
        String filename = file.getAbsolutePath();

        boolean delete = file.delete();

        if (delete)
        {
          System.out.println(strings[1] + filename + strings[0]);
        }
      }
    }
  }
}
