/*
 * Sink for records to be queued, plus close to release whatever connection backs it.
 */
package com.welnomex.archiveagent;

public interface Producer
{
	public void enqueue(Object record) throws ArchiveAgentExceptionCommunication;

	public void close();
}
