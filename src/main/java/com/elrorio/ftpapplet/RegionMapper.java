/*
 * Maps a region name string to an S3 Region by comparing it against a fixed table of names, with
 * US_Standard as the fallback.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

public class RegionMapper
{
  public static Region toRegion(String regionName)
  {
    boolean b = FtpController.controlFlag;

    // Entries are checked in the order 4, 2, 0, 1, 3; a name matching none returns US_Standard,
    // and a null name throws NullPointerException here.
    boolean equals = regionName.equals(regionNames[4]);
    if (!b)
    {
      if (equals)
      {
        return Region.US_Standard;
      }
      if (regionName.equals(regionNames[2]))
      {
        return Region.US_West;
      }
      if (regionName.equals(regionNames[0]))
      {
        return Region.EU_Ireland;
      }
      if (regionName.equals(regionNames[1]))
      {
        return Region.AP_Tokyo;
      }
      equals = regionName.equals(regionNames[3]);
    }
    if (equals)
    {
      return Region.AP_Singapore;
    }
    return Region.US_Standard;
  }

  private static final String[] regionNames =
    new String[]{
      "",
      "",
      "",
      "",
      ""
    };
}
