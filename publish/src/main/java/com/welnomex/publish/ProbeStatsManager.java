/*
 * Runs a daemon thread that, once started, asks BasePsVisitor for the ids of the active servers
 * once per sleeptime interval and calls computeProbeStatsAll on each visitor it finds. Callers get
 * the single shared thread through getInstance, then call startProbeStatsManager once and may
 * later call stopProbeStatsManager. The stop flag and an interrupt end the loop.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;

import java.util.ArrayList;

public class ProbeStatsManager extends Thread
{
  private static final String COPYRIGHT = "(c) 2002-2003 Sample Vendor Ltd.\n" +
    "All Rights Reserved\n";

  // The interval in millisecs, at which the BasePsVisitor checks for each probe, if any
  // Probe stats have to be computed
  private long sleeptime = 60000L;

  // Flag used to indicate if thread has to be stopped
  private volatile boolean stopThread = true;
  static Log log = new Log(ProbeStatsManager.class);
  private static ProbeStatsManager instance = null;


  private ProbeStatsManager()
  {
    this.setName("ProbeStatsManager");
    // The thread runs just below maximum priority, and as a daemon it does not keep the JVM alive.
    this.setPriority(Thread.MAX_PRIORITY - 1);
    this.setDaemon(true);
  }

  public static ProbeStatsManager getInstance()
  {
    if (instance == null)
    {
      createProbeStatsManager();
    }
    return instance;
  }

  private synchronized static void createProbeStatsManager()
  {
    {
      if (instance == null)
      {
        instance = new ProbeStatsManager();
      }
    }
  }

  /**
   * The flag is cleared before the thread starts, so the first check in run passes. Thread.start
   * may be called only once, so a second call throws IllegalThreadStateException.
   */
  public void startProbeStatsManager()
  {
    try
    {
      log.info("INFO", "Starting ProbeStatsManager");
    }
    catch (Exception e)
    {
    }
    stopThread = false;
    super.start();
  }

  public void stopProbeStatsManager()
  {
    try
    {
      log.info("INFO", "Stopping ProbeStatsManager");
    }
    catch (Exception e)
    {
    }

    // Setting the flag and then interrupting wakes the thread from its sleep. The interrupted
    // sleep's exception is swallowed, and the loop then sees the flag and ends.
    stopThread = true;
    this.interrupt();

  }

  public void run()
  {
    while (stopThread == false)
    {
      try
      {
        String probeId = null;
        BasePsVisitor psVisitor = null;
        ArrayList probeList = BasePsVisitor.getActiveServers();

        for (int i = 0,
             size = probeList.size(); i < size; i++)
        {
          // Each probe has its own try, so an exception from one probe's visitor does not skip the
          // probes after it in the list.
          try
          {
            probeId = (String) probeList.get(i);
            psVisitor = BasePsVisitor.getInstanceForServer(probeId);
            if (psVisitor != null)
            {
              psVisitor.computeProbeStatsAll();
            }
          }
          catch (Exception e)
          {}
        }

        try
        {
          // Wait before the next round of computation.
          Thread.sleep(sleeptime);
        }
        catch (Exception e)
        {}
      }
      catch (Exception t)
      {
        // An exception from fetching the server list is logged and the loop goes on to its next
        // pass.
        try
        {
          log.error("ERROR", "Exception in ProbeStatsManager" + t.getMessage());
          log.error("ERROR", t);
        }
        catch (Exception e)
        {}
      }
    }
  }
}
