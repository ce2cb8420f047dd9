/*
 * Remote interface the dispatcher hands out for sending one SNMP trap.
 */
package com.welnomex.trapdispatcher.snmp;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SnmpAgentIntf extends Remote
{
	public void sendSnmpTrap(WelnomexSnmpTrap trap) throws RemoteException;
}
