/*
 * Singleton list of queues used to report queue state. createNewQueue only builds a BaseQueue;
 * that queue appears in the report only after addQueue is called.
 */
package com.welnomex.publish;

import java.util.ArrayList;

public class PSQueueManager
{
	private static PSQueueManager cInstance = new PSQueueManager();
	private ArrayList mQueues = new ArrayList();

	public static PSQueueManager getInstance()
	{
		return cInstance;
	}

	public IQueue createNewQueue(String name, int type)
	{
		return new BaseQueue(name, type);
	}

	public synchronized void addQueue(IQueue q)
	{
		mQueues.add(q);
	}

	public synchronized void removeQueue(IQueue q)
	{
		mQueues.remove(q);
	}

	public synchronized String getStateInStringFormat()
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < mQueues.size(); i++)
		{
			// Writes one line per queue from its toString, which for BaseQueue shows the name,
			// type, size, cap and drop count.
			buf.append("Queue ").append(mQueues.get(i)).append("\n");
		}
		return buf.toString();
	}
}
