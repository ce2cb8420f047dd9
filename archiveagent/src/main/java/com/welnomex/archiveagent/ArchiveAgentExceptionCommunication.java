/*
 * Checked exception wrapping a failure to talk to the agent, keeping the message and the
 * underlying cause.
 */
package com.welnomex.archiveagent;

public class ArchiveAgentExceptionCommunication extends Exception
{
	public ArchiveAgentExceptionCommunication(String message, Throwable cause)
	{
		super(message, cause);
	}
}
