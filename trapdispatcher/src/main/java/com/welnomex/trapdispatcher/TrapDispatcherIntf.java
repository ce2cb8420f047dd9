package com.welnomex.trapdispatcher;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.welnomex.trapdispatcher.emailengine.EmailEngineIntf;
import com.welnomex.trapdispatcher.snmp.SnmpAgentIntf;

/**
 * The message dispatcher as the kernel hands it out.
 */
public interface TrapDispatcherIntf extends Remote
{
	public SnmpAgentIntf getSnmpAgent() throws RemoteException;

	public EmailEngineIntf getEmailEngine() throws RemoteException;
}
