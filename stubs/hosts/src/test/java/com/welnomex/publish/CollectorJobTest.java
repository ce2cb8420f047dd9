package com.welnomex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.model.PmiActivityRecord;
import com.welnomex.model.PmiThroughputRecord;
import com.welnomex.model.ProbeStats;
import com.welnomex.model.RequestRecord;
import com.welnomex.stubs.collector.CollectorSender;
import com.welnomex.stubs.collector.CommandAgent;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CollectorJobTest
{
	static Process cPs;
	static File cLog;
	static pe cPe = new pe("127.0.0.1", 26030, 65356);
	static CollectorSender cSender;

	static File write(String name, String text) throws Exception
	{
		File f = File.createTempFile(name, ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@BeforeClass
	public static void start() throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("kernel.rfs.address", "127.0.0.1:26020");
		KernelRMIImpl.main(new String[] { write("kernel", "kernel.rfs.port=26020\nkernel.rmi.port=26021\nkernel.codebase.port=26022\n"
			+ "kernel.codebase.path=" + System.getProperty("java.io.tmpdir") + "\nsecurity.enabled=false\n").getPath() });
		File props = write("collectortest", "PORT_PS=26030\nPS_ID=PSC\nipaddress=127.0.0.1\nkernel.rfs.address=127.0.0.1:26020\nPMI_POLLING_FREQ=1\n");
		cLog = File.createTempFile("collectortest", ".log");
		cLog.deleteOnExit();
		cPs = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-Dps.propFile=" + props.getPath(),
			"-cp", System.getProperty("java.class.path"), "com.welnomex.publish.ps" }).redirectErrorStream(true).redirectOutput(cLog).start();
		for (int i = 0; i < 300 && LookupAgentFactory.getInstance().getLookupAgent().lookup(new ServiceAttribute("PPEPUBLISH", "PSC")) == null
			|| log().indexOf("SERVER_STARTED") < 0; i++)
			Thread.sleep(100);
		CommandAgent.start("P1");
		cSender = new CollectorSender("127.0.0.1", 26030);
		cSender.send("init P1 C A S\nheader\nrate 550 550 550 550\nstart 7 R App /u");
	}

	@AfterClass
	public static void stop()
	{
		cPs.destroy();
	}

	static ArrayList until(QueryHeader query, int size) throws Exception
	{
		ArrayList result = null;
		for (int i = 0; i < 200 && (result == null || result.size() != size); i++, Thread.sleep(100))
			result = cPe.query(query);
		return result;
	}

	static String log() throws Exception
	{
		return new String(Files.readAllBytes(cLog.toPath()));
	}

	@Test(timeout = 40000)
	public void p3RequestStartIsActiveAndEndCompletesItAtTheSentSamplingRate() throws Exception
	{
		assertEquals("R", ((RequestRecord) until(new QueryHeader(4, "P1", null), 1).get(0)).getRequestName());
		String status = (String) cPe.getPsStatus().get(0);
		assertTrue(status.indexOf("Number of Active requests: 1") >= 0);
		assertTrue(status.indexOf("attached to probe  P1") >= 0);
		cPe.changeLogLevel(10000);
		cSender.send("header\nend 7 500");
		assertEquals(0, until(new QueryHeader(4, "P1", null), 0).size());
		for (int i = 0; i < 100 && log().indexOf("sample rate is 0.055") < 0; i++)
			Thread.sleep(100);
		cPe.changeLogLevel(20000);
		assertTrue(log().indexOf("sample rate is 0.055") >= 0);
		assertTrue(((String) cPe.getPsStatus().get(0)).indexOf("Number of Completed Requests: 1") >= 0);
	}

	@Test(timeout = 40000)
	public void p6PmiPollOfTheCollectorGivesActivityAndItsJvmFigures() throws Exception
	{
		ArrayList pmi = until(new QueryHeader(3, "P1", null), 2);
		assertTrue(pmi.get(0) instanceof PmiActivityRecord);
		assertTrue(((MarshalledObject) pmi.get(1)).get() instanceof PerfSnapshot);
		ProbeStats stats = (ProbeStats) ((MarshalledObject) cPe.query(new QueryHeader(31, "P1", null)).get(0)).get();
		assertTrue(stats.getFreeMemory() > 0 && stats.getFreeMemory() < stats.getTotalMemory());
		assertTrue(stats.getTotalMemory() <= Runtime.getRuntime().maxMemory());
	}

	// a collector whose performance summary carries no connection pool array
	static class NoPoolAgent extends CommandAgent
	{
		void join(String probeId) throws Exception
		{
			UnicastRemoteObject.exportObject(this, 0);
			join(this, new ServiceAttribute("PPEPROBE", probeId));
		}

		public PerfSummary getPerfSummary(boolean withActivity)
		{
			PerfSummary summary = super.getPerfSummary(withActivity);
			summary.setConnectionPools(null);
			return summary;
		}
	}

	@Test(timeout = 40000)
	public void p6AdapterPollWithoutConnectionPoolsArchivesItsThroughput() throws Exception
	{
		new NoPoolAgent().join("P2");
		new CollectorSender("127.0.0.1", 26030).send("init P2 C A S 204\nheader");
		assertTrue(until(new QueryHeader(3, "P2", null), 2).get(0) instanceof PmiThroughputRecord);
	}

	@Test(timeout = 40000)
	public void p8ProbeNamedLikeAnImsComplexStillCompletesItsRequests() throws Exception
	{
		new CollectorSender("127.0.0.1", 26030).send("rec 106 b203 b6 b1 b0 sIA scplx.h1 sS1 i0");
		for (int i = 0; i < 50 && log().indexOf("joined the complex cplx") < 0; i++)
			Thread.sleep(100);
		new CollectorSender("127.0.0.1", 26030).send("init cplx C A S\nheader\nstart 9 R App /x\nend 9 100\nstart 9 R App /x\nend 9 100");
		LinkedList recent = null;
		for (int i = 0; i < 100 && (recent == null || recent.size() != 2); i++, Thread.sleep(100))
			recent = (LinkedList) cPe.query(new QueryHeader(35, "cplx", null)).get(0);
		assertEquals(2, recent.size());
	}
}
