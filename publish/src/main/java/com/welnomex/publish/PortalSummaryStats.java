package com.welnomex.publish;

import com.welnomex.model.PortalRequestSummary;
import com.welnomex.model.ResourceStat;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects per-name response times for portal pages and portlets between compute() calls, then
 * publishes their averages into a single PortalRequestSummary.
 */
public class PortalSummaryStats
{
  private Hashtable portalPages = new Hashtable(50);
  private Hashtable portlets    = new Hashtable(200);

  private Object portletLock = new Object();
  private Object portalLock  = new Object();

  private static byte PORTAL_RESOURCE_STAT_TYPE  = 14;
  private static byte PORTLET_RESOURCE_STAT_TYPE = 13;
  private static int  PORTAL_REQUEST_TYPE        = 22;
  private static int  PORTLET_REQUEST_TYPE       = 23;

  private Object portalStatLock = new Object();
  private PortalRequestSummary portalStats      = null;

  protected PortalSummaryStats(String octigateID)
  {
    portalStats = new PortalRequestSummary(octigateID);
  }

  // access members
  protected void add(int requestType, String name, long respTime)
  {
    Hashtable map = null;

    // Any request type other than these two is dropped without being recorded.
    if (requestType == PORTLET_REQUEST_TYPE)
    {
      map = portlets;
    }
    else if (requestType == PORTAL_REQUEST_TYPE)
    {
      map = portalPages;
    } 
    else
    {
      return;
    }

    boolean insertnew = false;

    Stat stat = (Stat)map.get(name);
    if (stat == null)
    {
      stat = new Stat();
      insertnew = true;
    }

    // A new Stat goes into the map only after its first sample is recorded, so an entry created
    // here never enters the map with a count of zero. A Stat that compute() removed as idle after
    // the lookup above goes back in with this sample.
    synchronized(stat)
    {
      stat.add(respTime);
      if ( insertnew == true || map.get(name) == null )
      {
        map.put( name, stat );
      }
    }
    return;
  }

  /**
   * Returns the same summary object that compute() updates in place.
   */
  public PortalRequestSummary getPortalStats()
  {
    synchronized(portalStatLock)
    {
      return portalStats;
    }
  }
  
  // TODO: Check for too old stats
  // compute ready portlet and portal data
  protected void compute()
  {
    Enumeration keys = null;
    String name = null;
    long totalTime=0;
    int count = 0;
    Stat stat = null;

    ArrayList portalList  = new ArrayList(portalPages.size() + 5);
    ArrayList portletList = new ArrayList(portlets.size() + 5);

    // first, validate all portal pages.
    keys = portalPages.keys();
    while (keys.hasMoreElements())
    {
      name = (String)keys.nextElement();
      stat = (Stat)portalPages.get(name);
      if (stat == null)
      {
        continue;
      }

      ResourceStat rs = new ResourceStat(PORTAL_RESOURCE_STAT_TYPE, name);

      // The snapshot and reset share the Stat's lock with add(), so each sample counts in exactly
      // one round: this one or the next.
      synchronized(stat)
      {
        count = stat.count;
        totalTime = stat.totalTime;
        stat.reset();
        // A name with no samples since the last round is removed. A later request for it creates a
        // fresh Stat.
        if (count == 0)
        { 
          portalPages.remove(name);
        }
      }
      if (count != 0)
      {
        // Integer division, so 3 samples totalling 100 ms give an average of 33.
        rs.setAvgRespTime( ( totalTime / count ) );
        rs.setCount( count );
        portalList.add(rs);
      }
    }

    // second, validate all portlets
    keys = portlets.keys();
    while (keys.hasMoreElements())
    {
      name = (String)keys.nextElement();
      stat = (Stat)portlets.get(name);
      if (stat == null)
      {
        continue;
      }
      ResourceStat rs = new ResourceStat(PORTLET_RESOURCE_STAT_TYPE, name);

      synchronized(stat)
      {
        count = stat.count;
        totalTime = stat.totalTime;
        stat.reset();
        if (count == 0)
        { 
          portlets.remove(name);
        }
      }

      if (count != 0)
      {
        rs.setAvgRespTime( ( totalTime / count ) );
        rs.setCount( count );
        portletList.add(rs);
      }
    }

    // The summary is updated under the same lock that getPortalStats() uses.
    synchronized(portalStatLock)
    {
      portalStats.resetTime();
      portalStats.setPortalStats(portalList);
      portalStats.setPortletStats(portletList);
    }

    return;
  }

  /**
   * class to store count,time avg portal and portlet stats
   */
  private class Stat
  {
    public int count;
    public long totalTime;

    public void reset()
    {
      totalTime=0;
      count = 0;
    }

    /**
     *
     * @param respTime long
     */
    public void add( long respTime )
    {
      totalTime+=respTime;
      count++;
    }

    /**
     *
     * @return double
     */
    public double getCount()
    {
      return count;
    }

    /**
     *
     * @return long
     */
    public long getTotalTime()
    {
      return totalTime;
    }
  }
}
