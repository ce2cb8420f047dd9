/*
 * Pull-style source of queued records; an implementation may return null when nothing is waiting.
 */
package com.welnomex.archiveagent;

public interface Consumer
{
	public Object dequeue() throws ArchiveAgentExceptionCommunication, ArchiveAgentExceptionEOF;
}
