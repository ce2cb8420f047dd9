/*
 * Collects per-name request counts and total response times for one probe. compute turns them into
 * ResourceStat entries stored on a WbiRequestSummary, which callers read through
 * getWbiRequestStats.
 */
package com.welnomex.publish;

import com.welnomex.model.ResourceStat;
import com.welnomex.model.WbiRequestSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WbiRequestSummaryStats
{
	private HashMap mStats = new HashMap();
	private WbiRequestSummary mSummary;

	public WbiRequestSummaryStats(String probeId)
	{
		mSummary = new WbiRequestSummary(probeId);
	}

	public synchronized void add(int requestType, String name, long respTimeMs)
	{
		// Grouped by name alone; the slots hold the count and the total milliseconds.
		long[] stat = (long[]) mStats.get(name);
		if (stat == null)
		{
			stat = new long[2];
			mStats.put(name, stat);
		}
		stat[0]++;
		stat[1] += respTimeMs;
	}

	public synchronized void compute()
	{
		ArrayList list = new ArrayList();
		Iterator it = mStats.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			long[] stat = (long[]) entry.getValue();
			ResourceStat rs = new ResourceStat((byte) 29, (String) entry.getKey());
			// Times of 100 and 201 ms for one name give count 2 and average 150, since integer
			// division truncates.
			rs.setAvgRespTime(stat[1] / stat[0]);
			rs.setCount((int) stat[0]);
			list.add(rs);
		}
		// Clearing starts a new interval; the summary's time is reset before its list is replaced.
		mStats.clear();
		mSummary.resetTime();
		mSummary.setWbiStats(list);
	}

	public synchronized WbiRequestSummary getWbiRequestStats()
	{
		return mSummary;
	}
}
