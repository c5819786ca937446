/*
 * Holds two public static string fields that any code may reassign.
 */
package com.elrorio.ftpapplet;

public class Constants
{
  public static String primaryValue = "";
  public static String secondaryValue = "";
}
