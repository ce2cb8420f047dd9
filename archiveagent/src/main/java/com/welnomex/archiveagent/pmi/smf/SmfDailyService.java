/*
 * Accepts daily volume records and answers liveness pings.
 */
package com.welnomex.archiveagent.pmi.smf;

import com.welnomex.model.SmfDailyRecord;

import java.rmi.RemoteException;

public interface SmfDailyService
{
	public String ping() throws RemoteException;

	public void putData(SmfDailyRecord record) throws RemoteException;
}
