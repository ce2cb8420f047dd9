package com.welnomex.trapdispatcher.snmp;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPAgentTest
{
	private static final UdpAddress MANAGER = new UdpAddress("127.0.0.1/25262");
	/**
	 * Filled on the SNMP4J listener thread and drained by the test thread, so receive can wait for
	 * each PDU.
	 */
	private static LinkedBlockingQueue received = new LinkedBlockingQueue();
	private static Snmp manager;
	private static SNMPAgent agent;

	@BeforeClass
	public static void listen() throws Exception
	{
		manager = new Snmp(new DefaultUdpTransportMapping(MANAGER));
		manager.addCommandResponder(new CommandResponder()
		{
			public void processPdu(CommandResponderEvent e)
			{
				received.add(e);
			}
		});
		manager.listen();
		Properties settings = new Properties();
		settings.setProperty("snmp.manager.port", "25262");
		// Created once, after the listener is up, so both tests send to the same queue.
		agent = new SNMPAgent(settings);
	}

	@AfterClass
	public static void close() throws Exception
	{
		manager.close();
	}

	private static PDUv1 receive(int specific, int bindings) throws Exception
	{
		// Waits up to 5 seconds. On timeout poll returns null, and the next line fails with
		// NullPointerException.
		CommandResponderEvent e = (CommandResponderEvent) received.poll(5, TimeUnit.SECONDS);
		// Also checks the enterprise OID and generic trap 6, which is enterprise-specific. The
		// specific trap number must equal the trap type set on the object.
		assertEquals("public", new String(e.getSecurityName()));
		PDUv1 pdu = (PDUv1) e.getPDU();
		assertEquals(PDUv1.V1TRAP, pdu.getType());
		assertEquals("1.3.6.1.4.1.15933", pdu.getEnterprise().toString());
		assertEquals(6, pdu.getGenericTrap());
		assertEquals(specific, pdu.getSpecificTrap());
		// size counts the varbinds: 10 for the type-90 trap and 13 for type 80 with the filter
		// fields set.
		assertEquals(bindings, pdu.size());
		return pdu;
	}

	private static WelnomexSnmpTrap trap(int type, int subType)
	{
		WelnomexSnmpTrap t = new WelnomexSnmpTrap();
		t.setTrapType(type);
		t.setTrapSubType(subType);
		t.setTrapTimeStamp("2026-12-17 10:00:00");
		t.setTrapName("HighCpu");
		t.setTrapDevice("node1.server1");
		t.setTrapThresholdOperator(">=");
		t.setTrapThresholdValue("80.0 percent");
		t.setTrapNumOfOccurences(3);
		t.setTrapOffendingValue("91.5 percent");
		t.setTrapOffendingContent("N/A");
		t.setSeverity("CRITICAL");
		return t;
	}

	@Test
	public void systemResourceTrapReachesManager() throws Exception
	{
		agent.sendSnmpTrap(trap(90, 22));
		PDUv1 pdu = receive(90, 10);
		// Subtype is at index 0, name at 2, occurrence count at 6 and severity is last at 9.
		assertEquals("1.3.6.1.4.1.15933.100.55 = 22", pdu.get(0).toString());
		assertEquals("1.3.6.1.4.1.15933.100.10 = HighCpu", pdu.get(2).toString());
		assertEquals("1.3.6.1.4.1.15933.100.60 = 3", pdu.get(6).toString());
		assertEquals("1.3.6.1.4.1.15933.100.52 = CRITICAL", pdu.get(9).toString());
	}

	@Test
	public void requestMetricTrapGoesOutAsApplicationTrap() throws Exception
	{
		WelnomexSnmpTrap t = trap(80, 5);
		t.setTrapFilterRequest("/shop/checkout");
		t.setTrapFilterMethod("N/A");
		t.setTrapFilterSQL("N/A");
		agent.sendSnmpTrap(t);
		PDUv1 pdu = receive(80, 13);
		// Here the filter request is at index 4 and severity moves to the last index, 12.
		assertEquals("1.3.6.1.4.1.15933.100.20 = /shop/checkout", pdu.get(4).toString());
		assertEquals("1.3.6.1.4.1.15933.100.52 = CRITICAL", pdu.get(12).toString());
	}
}
