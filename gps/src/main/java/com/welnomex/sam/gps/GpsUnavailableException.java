/*
 * Checked exception for an unreachable GPS service, with or without the underlying cause.
 */
package com.welnomex.sam.gps;

public class GpsUnavailableException extends Exception
{
  public GpsUnavailableException()
    {
      super( "GPS is not available" );
    }

  public GpsUnavailableException( Throwable cause )
    {
      super( "GPS is not available", cause );
    }
}
