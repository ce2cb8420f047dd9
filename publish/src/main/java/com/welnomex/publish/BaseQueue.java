/*
 * Thread-safe FIFO whose dequeue blocks until an item arrives, with an optional size cap beyond
 * which new items are counted and discarded.
 */
package com.welnomex.publish;

import java.util.LinkedList;

public class BaseQueue implements IQueue
{
	private LinkedList mList = new LinkedList();
	private String mName;
	private int mType;
	/**
	 * -1 means no cap. With a cap of 2 and two items queued, a third enqueue only increments
	 * mDropped.
	 */
	private int mMax = -1;
	private long mDropped = 0;

	public BaseQueue()
	{
	}

	public BaseQueue(String name, int type)
	{
		mName = name;
		mType = type;
	}

	public synchronized void enqueue(Object o)
	{
		if (mMax >= 0 && mList.size() >= mMax)
		{
			mDropped++;
			return;
		}
		mList.addLast(o);
		notifyAll();
	}

	public synchronized Object dequeue() throws InterruptedException
	{
		// This is a loop because wait can return while the list is still empty.
		while (mList.isEmpty())
		{
			wait();
		}
		return mList.removeFirst();
	}

	public synchronized int getSize()
	{
		return mList.size();
	}

	public int size()
	{
		return getSize();
	}

	public synchronized Object removeFirst()
	{
		// Does not wait; the LinkedList throws NoSuchElementException when the queue is empty.
		return mList.removeFirst();
	}

	public void add(Object o)
	{
		enqueue(o);
	}

	public String getName()
	{
		return mName;
	}

	public void setMaxAllowableSize(int max)
	{
		mMax = max;
	}

	public synchronized String toString()
	{
		return mName + " type=" + mType + " size=" + mList.size() + " max=" + mMax + " dropped=" + mDropped;
	}
}
