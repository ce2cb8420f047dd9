/*
 * Sends SNMPv1 traps. The constructor fixes the manager address from the settings and opens a
 * listening UDP session. Each sendSnmpTrap call wraps the WelnomexSnmpTrap in a system-resource or
 * application trap and sends its PDU, as version 1, to that manager.
 */
package com.welnomex.trapdispatcher.snmp;

import com.welnomex.common.log.Log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ibm.nways.jdm.snmp.SnmpTrap;

/**
 * Sends the traps of the publish server as SNMPv1 traps to the SNMP manager of the settings.
 */
public class SNMPAgent implements SnmpAgentIntf, WelnomexSnmpOIDConstants
{
	private static final long START = System.currentTimeMillis();
	/**
	 * This field is static, so every SNMPAgent shares it and the last constructor call sets it.
	 * getCommunity reads it.
	 */
	private static String community = "public";
	private static Log log = new Log(SNMPAgent.class);

	private Snmp snmp;
	private Address manager;

	public SNMPAgent(Properties settings) throws IOException
	{
		community = settings.getProperty("snmp.community", "public");
		manager = GenericAddress.parse("udp:" + settings.getProperty("snmp.manager.host", "127.0.0.1")
			+ "/" + settings.getProperty("snmp.manager.port", "162"));
		snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
	}

	public static String getCommunity()
	{
		return community;
	}

	/**
	 * Agent up-time in hundredths of a second.
	 */
	public static long getTimeTicks()
	{
		// Counts from class load: 2,345 ms after load gives 234.
		return (System.currentTimeMillis() - START) / 10;
	}

	public void sendSnmpTrap(WelnomexSnmpTrap trap) throws RemoteException
	{
		// Only SRTRAP_TYPE selects the system-resource form; every other type becomes an
		// application trap.
		WelnomexTrap t = trap.getTrapType() == SRTRAP_TYPE ? new WelnomexSystemResourceTrap(trap)
			: new WelnomexApplicationTrap(trap);
		SnmpTrap s = t.getSnmpTrap();
		CommunityTarget target = new CommunityTarget(manager, s.communityString);
		target.setVersion(SnmpConstants.version1);
		try
		{
			snmp.send(s.toPDU(), target);
			log.info("SNMP_TRAP_SENT", new Object[] { trap.getTrapName(), manager.toString() });
		}
		catch (IOException e)
		{
			throw new RemoteException("trap not sent", e);
		}
	}
}
