/*
 * Accumulates per-resource counts and total response times from completed requests.
 * computeResourceStats turns each group into a ResourceStat list and starts a new interval. The
 * getters return the lists from the last compute. All public methods lock the instance.
 */
package com.welnomex.publish;

import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.ResourceStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourceStatsManager
{
	private HashMap mSql = new HashMap();
	private HashMap mJms = new HashMap();
	private HashMap mJndi = new HashMap();
	private HashMap mJca = new HashMap();
	private ArrayList mSqlStats = new ArrayList();
	private ArrayList mJmsStats = new ArrayList();
	private ArrayList mJndiStats = new ArrayList();
	private ArrayList mJcaStats = new ArrayList();

	public ResourceStatsManager()
	{
	}

	public synchronized void resourceRequestCompleted(RequestLevelRecord start, RequestLevelRecord end)
	{
		int type = end.getRequestType();
		HashMap map = null;
		String name = null;
		if (type == 5 || type == 21)
		{
			map = mSql;
			name = start.getApplicationName();
		}
		else if (type >= 14 && type <= 17)
		{
			map = mJms;
			name = start.getQueueName();
		}
		else if (type == 18)
		{
			map = mJndi;
			name = start.getLookUpName();
		}
		else if (type == 20)
		{
			map = mJca;
			name = start.getEISName();
		}
		else
		{
			return;
		}
		// The key includes the type, so one name under two types stays separate. A null name
		// becomes the text null.
		String key = type + ":" + name;
		long[] stat = (long[]) map.get(key);
		if (stat == null)
		{
			// The slots hold the type, the count and the total milliseconds. Two type 5 calls for
			// app A taking 30 and 50 ms give {5, 2, 80}.
			stat = new long[] { type, 0, 0 };
			map.put(key, stat);
		}
		stat[1]++;
		stat[2] += end.getTimeMillis() - start.getTimeMillis();
	}

	public synchronized void computeResourceStats()
	{
		mSqlStats = compute(mSql);
		mJmsStats = compute(mJms);
		mJndiStats = compute(mJndi);
		mJcaStats = compute(mJca);
	}

	private ArrayList compute(HashMap map)
	{
		ArrayList list = new ArrayList();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			long[] stat = (long[]) entry.getValue();
			// The name is everything after the first colon, so colons inside names survive.
			ResourceStat rs = new ResourceStat((byte) stat[0], key.substring(key.indexOf(':') + 1));
			// The count is at least 1 here. {5, 2, 80} yields an average of 40, and integer
			// division truncates.
			rs.setAvgRespTime(stat[2] / stat[1]);
			rs.setCount((int) stat[1]);
			list.add(rs);
		}
		// Clearing makes each compute cover only the requests since the previous one.
		map.clear();
		return list;
	}

	public synchronized ArrayList getSQLResourceStats() { return mSqlStats; }
	public synchronized ArrayList getJMSResourceStats() { return mJmsStats; }
	public synchronized ArrayList getJNDIResourceStats() { return mJndiStats; }
	public synchronized ArrayList getJCAResourceStats() { return mJcaStats; }
}
