/*
 * Singleton that asks each registered probe's visitor every minute to compute and send its portal
 * request stats. The first registration starts a daemon timer, which first fires after 60 s;
 * deregistering only removes the ID. WbiStatsManager reuses this by overriding send.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class PortalStatsManager
{
	private static Log cLog = new Log(PortalStatsManager.class);
	private static PortalStatsManager cInstance = new PortalStatsManager();
	private HashSet mProbes = new HashSet();
	private Timer mTimer;

	public static PortalStatsManager getInstance()
	{
		return cInstance;
	}

	public synchronized void registerPortalProbe(String probeId)
	{
		mProbes.add(probeId);
		if (mTimer == null)
		{
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask()
			{
				public void run()
				{
					sendStats();
				}
			}, 60000, 60000);
		}
	}

	public synchronized void deRegisterPortalProbe(String probeId)
	{
		mProbes.remove(probeId);
	}

	void sendStats()
	{
		ArrayList ids = null;
		synchronized (this)
		{
			// Copies the IDs under the lock so the sending runs without holding it.
			ids = new ArrayList(mProbes);
		}
		for (int i = 0; i < ids.size(); i++)
		{
			try
			{
				BasePsVisitor visitor = BasePsVisitor.getInstanceForServer((String) ids.get(i));
				// A probe with no registered visitor, or one that is not a StandardPsVisitor, is
				// skipped. An exception for one probe is logged and the rest still run.
				if (visitor instanceof StandardPsVisitor)
				{
					send((StandardPsVisitor) visitor);
				}
			}
			catch (Exception e)
			{
				cLog.error("ERROR", e);
			}
		}
	}

	void send(StandardPsVisitor visitor)
	{
		visitor.computePortalRequestStats();
		visitor.sendPortalRequestStatsToAA();
	}
}
