/*
 * Carries only a thread ID, exposed read-only through getThreadID.
 */
package com.welnomex.publish;

public class PSDroppedRecord
{
	private int mThreadId;

	public int getThreadID()
	{
		return mThreadId;
	}
}
