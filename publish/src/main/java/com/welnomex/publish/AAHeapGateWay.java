/*
 * Lazily created singleton that owns one QueuedProducer built with the name "memory" and hands
 * every event from sendEventToAA to its enqueue. getInstance is synchronized, so concurrent first
 * calls create only one instance.
 */
package com.welnomex.publish;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;

public class AAHeapGateWay
{
	private static AAHeapGateWay cInstance;
	private QueuedProducer mHeapProducer;

	private AAHeapGateWay()
	{
		mHeapProducer = new QueuedProducer("memory");
	}

	public static synchronized AAHeapGateWay getInstance()
	{
		if (cInstance == null)
			cInstance = new AAHeapGateWay();
		return cInstance;
	}

	public void sendEventToAA(Object event) throws ArchiveAgentExceptionCommunication
	{
		mHeapProducer.enqueue(event);
	}

	public QueuedProducer getHeapProducer()
	{
		return mHeapProducer;
	}
}
