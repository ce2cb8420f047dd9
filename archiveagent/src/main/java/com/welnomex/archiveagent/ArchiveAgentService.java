/*
 * Remote-style contract for reaching the agent: liveness and state queries, setting the component
 * ID, a socket-backed producer for a queue type, an in-process consumer, and the daily-volume
 * service.
 */
package com.welnomex.archiveagent;

import com.welnomex.archiveagent.pmi.smf.SmfDailyService;

import java.rmi.RemoteException;

public interface ArchiveAgentService
{
	public String ping() throws RemoteException;

	public Object dumpState() throws RemoteException;

	public void setComponentID(String componentID) throws RemoteException;

	public Producer getProducer(String queueType)
		throws ArchiveAgentExceptionInvalidQueueType, ArchiveAgentExceptionCommunication, RemoteException;

	/**
	 * Unlike getProducer, the consumer returned here reads the local queues directly and needs no
	 * network connection.
	 */
	public Consumer getInProcessConsumer(String queueType) throws ArchiveAgentExceptionInvalidQueueType, RemoteException;

	public SmfDailyService getSmfDailyService() throws RemoteException;
}
