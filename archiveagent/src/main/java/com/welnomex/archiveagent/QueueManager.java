/*
 * Holds one bounded FIFO queue per queue type for the whole process. It is shared by socket
 * workers, in-process consumers and the database agents. Every method is synchronized on the
 * single instance, so enqueue and dequeue from different threads never interleave. When a queue is
 * full, the oldest entry is dropped instead of blocking the producer.
 */
package com.welnomex.archiveagent;

import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QueueManager
{
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(Server.MSGS_COMPONENT, Server.ARCHIVEAGENT_MSGS);
	/**
	 * Per-queue capacity; reaching it discards the oldest entry.
	 */
	private static final int QUEUE_SIZE = 10000;

	private static QueueManager _instance = null;

	private HashMap _queues = new HashMap();

	private static class Queue
	{
		LinkedList list = new LinkedList();
		/**
		 * enqueued counts every add, including entries later dropped, and dequeued counts
		 * successful removals. So dropped = enqueued − dequeued − list size; for example 12000 −
		 * 1500 − 10000 = 500 dropped.
		 */
		long enqueued;
		long dequeued;
	}

	public static synchronized QueueManager getInstance()
	{
		if(_instance == null)
			_instance = new QueueManager();
		return _instance;
	}

	public synchronized int numQueueTypes()
	{
		return _queues.size();
	}

	/**
	 * Adds a queue for each listed type that has none yet. Existing queues and their contents are
	 * kept, and duplicates in the list are harmless.
	 */
	public synchronized void createQueues(List queueTypes, String componentID)
	{
		for(int i=0; i<queueTypes.size(); i++)
		{
			if(!_queues.containsKey(queueTypes.get(i)))
				_queues.put(queueTypes.get(i), new Queue());
		}
	}

	public synchronized boolean isValidQueueType(String queueType)
	{
		return _queues.containsKey(queueType);
	}

	/**
	 * Precondition: queueType must have been created through createQueues, because the lookup
	 * result is used without a null check.
	 */
	public synchronized void enqueue(String queueType, Object o)
	{
		Queue q = (Queue)_queues.get(queueType);
		if(q.list.size() >= QUEUE_SIZE)
		{
			// At capacity, the oldest entry is removed before the add, so the size stays at 10000.
			q.list.removeFirst();
			if(MSG_LOGGER.isLogging(LogLevel.DEBUG_MIN))
				MSG_LOGGER.message(LogLevel.DEBUG_MIN, this, "enqueue", "CYNAA0001D",
					new Object[] { queueType, new Integer(QUEUE_SIZE), new Long(q.enqueued), new Long(q.dequeued) });
		}
		q.list.addLast(o);
		q.enqueued++;
	}

	public synchronized Object dequeue(String queueType)
	{
		Queue q = (Queue)_queues.get(queueType);
		// An unknown queue type and an empty queue both return null.
		if(q == null || q.list.isEmpty())
			return null;
		q.dequeued++;
		return q.list.removeFirst();
	}
}
