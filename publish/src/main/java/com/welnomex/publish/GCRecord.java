/*
 * Mutable holder for one garbage-collection record: an enter/exit flag, a thread ID, a wall-clock
 * time, and object and heap space counts.
 */
package com.welnomex.publish;

public class GCRecord
{
	private short mEnterExit;
	private int mThreadId;
	private long mWallClock;
	private long mUsedObjects;
	private long mUsedObjectSpace;
	private long mTotalObjectSpace;

	public GCRecord()
	{
	}

	public short getEnterExit() { return mEnterExit; }
	public void setEnterExit(short enterExit) { mEnterExit = enterExit; }
	public int getThreadID() { return mThreadId; }
	public void setThreadID(int threadId) { mThreadId = threadId; }
	public long getWallClock() { return mWallClock; }
	/**
	 * Stores microseconds. The L literal widens to long before the multiply, so sec 2 and usec 500
	 * give 2000500 without int overflow.
	 */
	public void setWallClock(int sec, int usec) { mWallClock = sec * 1000000L + usec; }
	public long getUsedObjects() { return mUsedObjects; }
	public void setUsedObjects(long v) { mUsedObjects = v; }
	public long getUsedObjectSpace() { return mUsedObjectSpace; }
	public void setUsedObjectSpace(long v) { mUsedObjectSpace = v; }
	public long getTotalObjectSpace() { return mTotalObjectSpace; }
	public void setTotalObjectSpace(long v) { mTotalObjectSpace = v; }
	/**
	 * Returns the same value as getTotalObjectSpace.
	 */
	public long getHeapSize() { return mTotalObjectSpace; }
}
