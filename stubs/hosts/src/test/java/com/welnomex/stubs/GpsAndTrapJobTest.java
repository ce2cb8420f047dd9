package com.welnomex.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.publish.psi;
import com.welnomex.stubs.collector.CollectorSender;
import com.welnomex.stubs.gps.GpsServer;
import com.welnomex.stubs.trapconsole.TrapConsole;
import com.welnomex.trapdispatcher.TrapDispatcher;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class GpsAndTrapJobTest
{
	static Process cPs;
	static Snmp cManager;
	static final ArrayBlockingQueue cTraps = new ArrayBlockingQueue(10);
	static final List cGpsLines = new Vector();

	static String file(String name, String text) throws Exception
	{
		File f = File.createTempFile(name, ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@BeforeClass
	public static void startPrograms() throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("kernel.rfs.address", "127.0.0.1:26100");
		KernelRMIImpl.main(new String[] { file("kernel", "kernel.rfs.port=26100\nkernel.rmi.port=26101\nkernel.codebase.port=26102\n"
			+ "kernel.codebase.path=" + System.getProperty("java.io.tmpdir") + "\n") });
		cManager = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/26120")));
		cManager.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent e) { cTraps.offer(e.getPDU()); }
		});
		cManager.listen();
		TrapDispatcher.main(new String[] { file("dispatcher", "snmp.manager.host=127.0.0.1\nsnmp.manager.port=26120\n") });
		Logger.getLogger(GpsServer.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) { cGpsLines.add(String.valueOf(e.getMessage())); }
			public void close() { }
			public boolean requiresLayout() { return false; }
		});
		GpsServer.main(new String[0]);
		String ps = file("publish", "PORT_PS=26110\nPS_ID=PSH\nkernel.rfs.address=127.0.0.1:26100\n");
		File log = File.createTempFile("publish", ".log");
		log.deleteOnExit();
		cPs = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-Dps.propFile=" + ps,
			"-cp", System.getProperty("java.class.path"), "com.welnomex.publish.ps" }).redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 300 && LookupAgentFactory.getInstance().getLookupAgent().lookup(new ServiceAttribute("PPEPUBLISH", "PSH")) == null
			|| new String(Files.readAllBytes(log.toPath())).indexOf("SERVER_STARTED") < 0; i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stopPrograms() throws Exception
	{
		cPs.destroy();
		cPs.waitFor();
		cManager.close();
	}

	@Test
	public void p7ThresholdTrapFromConsoleSendsSnmpTrapOnSlowRequestUntilRemoved() throws Exception
	{
		String trapFile = file("trap", "trap.id=T100\ntrap.name=SlowCheckout\ntrap.probeId=probe1\n"
			+ "trap.condition.type=T\ntrap.condition.metric=2\ntrap.condition.threshold=100\ntrap.condition.request=/checkout\n"
			+ "trap.action.0.type=S\n");
		TrapConsole.main(new String[] { "update", trapFile });
		CollectorSender dc = new CollectorSender("127.0.0.1", 26110);
		dc.send("init probe1.4711 C A srv\nheader\nstart 7 /checkout App /checkout\nend 7 50\n"
			+ "header\nstart 7 /checkout App /checkout\nend 7 500\n");
		PDUv1 trap = (PDUv1) cTraps.poll(20, TimeUnit.SECONDS);
		assertNotNull(trap);
		assertEquals(80, trap.getSpecificTrap());
		assertEquals("1.3.6.1.4.1.15933", trap.getEnterprise().toString());
		assertTrue(trap.toString(), trap.toString().indexOf("SlowCheckout") >= 0);
		assertTrue(trap.toString(), trap.toString().indexOf("500.0 milliseconds") >= 0);

		TrapConsole.main(new String[] { "remove", trapFile });
		psi ps = (psi) LookupAgentFactory.getInstance().getLookupAgent().lookup(new ServiceAttribute("PPEPUBLISH", "PSH")).getService();
		for (int i = 0; i < 50 && ps.getPsStatus().toString().indexOf("T100 :: SlowCheckout") >= 0; i++)
			Thread.sleep(100);
		dc.send("header\nstart 7 /checkout App /checkout\nend 7 500\n");
		assertNull(cTraps.poll(1, TimeUnit.SECONDS));
		dc.close();
	}

	@Test
	public void p9CrossServerRequestIsReleasedByGpsAndPushedBack() throws Exception
	{
		long sec = System.currentTimeMillis() / 1000;
		CollectorSender dc = new CollectorSender("127.0.0.1", 26110);
		dc.send("init probe2.4712 C A srv\nheader\nstart 8 /order App /order\n"
			+ "rec 51 i8 b2 i" + sec + " i0 l0 h2 b10 b11 b3\nrec 52 i8 b2 i" + sec + " i1000 l0 b3\n"
			+ "rec 55 i8 b2 i" + sec + " i2000 l0 sQ.ORDERS h1 b12 b0 b3\nrec 56 i8 b2 i" + sec + " i3000 l0 b3\nend 8 20\n");
		for (int i = 0; i < 100 && cGpsLines.toString().indexOf("GPS_REQUEST_RECORD") < 0; i++)
			Thread.sleep(100);
		dc.close();
		String lines = cGpsLines.toString();
		assertTrue(lines, lines.indexOf("GPS_EVENT 1, probe2.4712, 8, 0a0b, P1") >= 0);
		assertTrue(lines, lines.indexOf("GPS_EVENT 5, probe2.4712, 8, 0c, P2, Q.ORDERS") >= 0);
		assertTrue(lines, lines.indexOf("GPS_THREAD_END PSH, probe2.4712, 8") >= 0);
		assertTrue(lines, lines.indexOf("GPS_PERMANENT_TOKENS PSH, [0a0b, 0c], [P1, P2]") >= 0);
		assertTrue(lines, lines.indexOf("GPS_REQUEST_RECORD PSH, probe2.4712, 8, /order") >= 0);
	}
}
