/*
 * Estimates how far this machine's clock is from a probe's clock. It asks the probe's command
 * agent for its current date three times and averages the differences. The current thread runs at
 * maximum priority during the calls to reduce delay between the timestamps, and its priority is
 * restored afterwards.
 */
package com.welnomex.publish;

import com.welnomex.command.cai;
import com.welnomex.common.log.Log;
import com.welnomex.pmi.CommandAgentProxyFactory;

import java.util.Date;

public class ProbeTimeDiffFinder
{
	private static final String COPYRIGHT = "(c) 2002 Sample Vendor Ltd.\n" +
		"All Rights Reserved\n";

	private static Log cLog = new Log(ProbeTimeDiffFinder.class);


	/**
	 * static method which determines the difference in server clocks between
	 * the probe machine and the ps machine
	 */
	public static long getTimeDiff(String octiGateID) throws Exception
	{
		// The caller's priority is saved before it is raised, and the finally block puts it back
		// even when the method throws.
		int priority=Thread.NORM_PRIORITY;
		try
		{
			priority=Thread.currentThread().getPriority();
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			cai commandAgent = CommandAgentProxyFactory.getInstance().getCommandAgent(octiGateID);
			if (commandAgent==null)
			{
				try
				{
					cLog.error("ERROR", "ProbeTimeDiffFinder.getTimeDiff: Unable to get command agent for " + octiGateID);
				}
				catch(Exception e) {}
				throw new Exception("Unable to obtain CommandAgent Proxy object from kernel");
			}
		
			// Contact the probe and try to compute the time differences.
			long timeDiff = 0;
			long callbeforeTime = 0;
			long callafterTime = 0;
			long calltotalTimeDiff = 0;
			long probepstimeDiff = 0;
			long loopCount = 3;
			Date probeDate =null;
			for (int i = 0; i < loopCount; i++)
			{
				callbeforeTime = System.currentTimeMillis();
				probeDate = commandAgent.getSnapshotDateTime();
				callafterTime = System.currentTimeMillis();
				// Each sample compares the midpoint of the call on the local clock with the
				// probe's reported time. For example, with before 1000, after 1040 and probe 900,
				// the sample is 1000 + 20 - 900 = 120, so a positive result means the local clock
				// is ahead.
				probepstimeDiff +=callbeforeTime + ((callafterTime-callbeforeTime)/2)- probeDate.getTime();
			}
			// Integer division truncates the average: samples of 120, 130 and 141 sum to 391 and
			// give 130.
			timeDiff = probepstimeDiff/loopCount;
			return timeDiff;
		}
		catch (Exception ex)
		{
			try
			{
				cLog.error("ERROR", "ProbeTimeDiffFinder.getTimeDiff: Exception while getting TimeDiff for "+ octiGateID);
				cLog.error("ERROR", ex);
			}
			catch(Exception e) {}
			// Every failure, including the missing command agent thrown above, leaves this method
			// as the same generic exception; the detail is kept only in the log.
			throw new Exception("Exception while trying to do timediff");
		}
		finally
		{
			Thread.currentThread().setPriority(priority);
		}
	}
}
