/*
 * Checked exception for a queue type that is not allowed; its message is that queue type.
 */
package com.welnomex.archiveagent;

public class ArchiveAgentExceptionInvalidQueueType extends Exception
{
	public ArchiveAgentExceptionInvalidQueueType(String queueType)
	{
		super(queueType);
	}
}
