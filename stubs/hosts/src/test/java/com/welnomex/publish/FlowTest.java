package com.welnomex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnomex.stubs.collector.CollectorSender;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs P5, P8, P10 and P11: the kernel, the archive agent (on PostgreSQL), ps and the collector
// stand-in run as programs of their own; the test sits in ps's package to send query 12 with pe.
// The SMF task runs on minute boundaries, so d_ waits up to a minute.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest
{
	static String url;
	static ArrayList cProcs = new ArrayList();
	static File cPsLog;

	static File write(String name, String text) throws Exception
	{
		File f = File.createTempFile("flow" + name, ".txt");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	static File start(String main, String[] args) throws Exception
	{
		ArrayList cmd = new ArrayList(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java",
			"-Djava.rmi.server.hostname=127.0.0.1", "-Dkernel.rfs.address=127.0.0.1:26200", "-Djava.security.policy=none",
			"-Darchiveagent.propResource=flowtest.properties", "-DDB_URL=" + url, "-DDB_USER=postgres", "-DDB_PASSWORD=",
			"-cp", System.getProperty("java.class.path"), main }));
		cmd.addAll(Arrays.asList(args));
		File log = File.createTempFile("flow", ".log");
		log.deleteOnExit();
		cProcs.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start());
		return log;
	}

	static void waitPort(int port) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			try
			{
				new Socket("127.0.0.1", port).close();
				return;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
	}

	@BeforeClass
	public static void startPrograms() throws Exception
	{
		String base = System.getProperty("test.db.url", "jdbc:postgresql://127.0.0.1:55432/postgres");
		Connection c = DriverManager.getConnection(base, "postgres", "");
		PreparedStatement ps = c.prepareStatement("select 1 from pg_database where datname = ?");
		ps.setString(1, "flowtest");
		if (!ps.executeQuery().next())
			c.createStatement().execute("create database flowtest");
		c.close();
		url = base.substring(0, base.lastIndexOf('/') + 1) + "flowtest";
		c = DriverManager.getConnection(url, "postgres", "");
		c.createStatement().execute("drop schema public cascade; create schema public");
		c.createStatement().execute(new String(Files.readAllBytes(Paths.get("../../archiveagent/src/main/sql/archiveagent.sql"))));
		c.close();
		start("com.welnomex.kernel.core.KernelRMIImpl", new String[] { write("kernel", "kernel.rfs.port=26200\n"
			+ "kernel.rmi.port=26201\nkernel.codebase.port=26202\nkernel.codebase.path=target\n").getPath() });
		waitPort(26200);
		cPsLog = start("-Dps.propFile=" + write("ps", "PORT_PS=26210\nPS_ID=FLOW\nipaddress=127.0.0.1\n"
			+ "kernel.rfs.address=127.0.0.1:26200\nREQ_SAMPLING_RATE=100\nwelnomex.aa.recheckTime=500\n"
			+ "availabilityCheckInitialDelay=1000\navailabilityCheckInterval=1000\nDAILY_STATS_ARCHIVE_INTERVAL=1\n").getPath(),
			new String[] { "com.welnomex.publish.ps" });
		waitPort(26210);
		File dc = start("com.welnomex.stubs.collector.DataCollector", new String[] { write("dc", "init gen.1 C A S\nheader\n"
			+ "start 7 R App /u\nrec 2 i9 i1 i0 i0 l0\nrec 2 i9 i2 i0 i0 l0\nend 7 250\n").getPath(), "127.0.0.1:26210" });
		for (int i = 0; i < 100 && new String(Files.readAllBytes(dc.toPath())).indexOf("Input sent") < 0; i++)
			Thread.sleep(100);
		// started after the collector, so the availability push that follows the archive agent's
		// arrival holds the probe, instead of the one a minute later
		start("com.welnomex.archiveagent.Server", new String[0]);
	}

	@AfterClass
	public static void stopPrograms()
	{
		for (int i = cProcs.size() - 1; i >= 0; i--)
			((Process) cProcs.get(i)).destroy();
	}

	static int count(String sql, Object[] values) throws Exception
	{
		Connection c = DriverManager.getConnection(url, "postgres", "");
		try
		{
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			c.close();
		}
	}

	static void waitFor(String sql, Object[] values, int expected, int seconds) throws Exception
	{
		for (int i = 0; i < seconds * 5 && count(sql, values) != expected; i++)
			Thread.sleep(200);
		assertEquals(sql, expected, count(sql, values));
	}

	static String probe(String table)
	{
		return "select count(*) from " + table + " t join probes p on p.id = t.probeid where p.probeid = ?";
	}

	@Test
	public void a_p5RequestAvailabilityAndPmiReachTheDatabase() throws Exception
	{
		waitFor(probe("request") + " and t.requestname = ? and t.residenttime = ?", new Object[] { "gen.1", "R", new Long(250000) }, 1, 15);
		waitFor("select count(*) from method m join request r using (request_id) where r.requestname = ?", new Object[] { "R" }, 2, 5);
		waitFor(probe("serverstat"), new Object[] { "gen.1" }, 1, 5);
		waitFor(probe("pmistats") + " and t.jvmfreememory > ?", new Object[] { "gen.1", new Integer(0) }, 1, 20);
	}

	@Test
	public void b_p8ImsRequestOfTwoCollectorsIsAssembled() throws Exception
	{
		CollectorSender a = new CollectorSender("127.0.0.1", 26210);
		CollectorSender b = new CollectorSender("127.0.0.1", 26210);
		a.send("rec 106 b203 b6 b1 b0 sIA scplx.h1 sS1 i0");
		b.send("rec 106 b203 b6 b1 b0 sIB scplx.h2 sS2 i0");
		int sec = (int) (System.currentTimeMillis() / 1000);
		a.send("header\nrec 90 sm1 b1 i" + sec + " i0 l0 h0 sD sT i0 b3");
		Thread.sleep(500);
		b.send("header\nrec 80 sm1 i" + sec + " i500 l0 i0 h0 i0 sD sT sLU sM sMS h0 b3");
		Thread.sleep(500);
		a.send("header\nrec 91 sm1 b1 i" + (sec + 1) + " i0 l0 h0 b3");
		waitFor("select count(*) from imsevents e join imsthreads t using (requestid) where t.messageid = ? and e.tagid = ?",
			new Object[] { "m1", "m1" }, 1, 10);
		assertEquals(2, count("select count(*) from method m join imsthreads t on t.requestid = m.request_id where t.messageid = ?",
			new Object[] { "m1" }));
		a.close();
		b.close();
	}

	@Test
	public void c_p11AvailabilityCheckEndsOnTheEighthRun() throws Exception
	{
		CollectorSender dc = new CollectorSender("127.0.0.1", 26210);
		dc.send("init av.1 C A S");
		Thread.sleep(500);
		new pe("127.0.0.1", 26210, 65356).query(new QueryHeader(12, "av.1", "false"));
		new pe("127.0.0.1", 26210, 65356).query(new QueryHeader(12, "gen.1", "false"));
		dc.getSocket().setSoTimeout(12000);
		InputStream in = dc.getSocket().getInputStream();
		for (int i = 0; i < 8; i++)
			assertEquals(0x21, in.read());
		dc.getSocket().setSoTimeout(2500);
		try
		{
			fail("byte after the eighth run: " + in.read());
		}
		catch (SocketTimeoutException e)
		{
		}
		String log = new String(Files.readAllBytes(cPsLog.toPath()));
		assertTrue(log.indexOf("The no. of times to check for this DC is reached: av.1") > 0);
		assertTrue(log.indexOf("Got the DC stub from Kernel for the probe: gen.1") > 0);
		dc.close();
	}

	@Test
	public void d_p10SmfDailyVolumesReachTheArchiveAgent() throws Exception
	{
		waitFor(probe("volumestat") + " and ejbvolume = ? and servletvolume = ? and transactionvolume = ?",
			new Object[] { "gen", new Integer(2), new Integer(1), new Integer(1) }, 1, 65);
	}
}
