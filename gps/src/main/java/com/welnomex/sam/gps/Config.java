/*
 * Reads the per-socket write limit from a system property, defaulting to 1000.
 */
package com.welnomex.sam.gps;

public class Config
{
  public static int getMaxSocketWrites()
    {
      return Integer.getInteger( "com.welnomex.sam.gps.maxSocketWrites", 1000 ).intValue();
    }
}
