/*
 * Per-thread counters of dropped start, end, entry, exit and SQL events, held in public fields;
 * getThreadID returns threadId.
 */
package com.welnomex.publish;

public class DroppedRecord
{
	public int threadId;
	public int dropped_request_starts;
	public int dropped_request_ends;
	public int dropped_method_entries;
	public int dropped_method_exits;
	public int dropped_sql_starts;
	public int dropped_sql_ends;

	public DroppedRecord()
	{
	}

	public int getThreadID()
	{
		return threadId;
	}
}
