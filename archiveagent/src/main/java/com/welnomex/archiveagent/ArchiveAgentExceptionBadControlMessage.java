/*
 * Checked exception for a control message that a worker cannot accept, carrying the reason text.
 */
package com.welnomex.archiveagent;

public class ArchiveAgentExceptionBadControlMessage extends Exception
{
	public ArchiveAgentExceptionBadControlMessage(String message)
	{
		super(message);
	}
}
