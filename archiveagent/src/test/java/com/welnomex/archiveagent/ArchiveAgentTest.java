/*
 * Integration tests that start a kernel and an archive agent server in-process against a
 * PostgreSQL database, push records through the agent's remote service, and poll the database
 * until the expected rows appear. startAgent runs once before all tests. It creates the aatest
 * database if it is absent, rebuilds the public schema from the project's SQL script, seeds two
 * imsthreads rows, sets system properties, starts the kernel and Server, and looks up the
 * ARCHIVEAGENT service. The tests share the static url and service, while count and waitFor open a
 * fresh connection for each query.
 */
package com.welnomex.archiveagent;

import com.welnomex.archiveagent.common.Configuration;
import com.welnomex.archiveagent.common.TextStringRefTable;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.PmiStatRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.model.TrapMethodTrace;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArchiveAgentTest
{
	/**
	 * JDBC URL of the aatest database, derived from the base URL in startAgent and used by every
	 * helper and test that connects directly.
	 */
	static String url;
	static ArchiveAgentService service;

	@BeforeClass
	public static void startAgent() throws Exception
	{
		// The base URL can be overridden with -Dtest.db.url, but it must end in a slash and a
		// database name, because the test URL is built by replacing whatever follows the last
		// slash.
		String base = System.getProperty("test.db.url", "jdbc:postgresql://127.0.0.1:55432/postgres");
		Connection c = DriverManager.getConnection(base, "postgres", "");
		PreparedStatement ps = c.prepareStatement("select 1 from pg_database where datname = ?");
		ps.setString(1, "aatest");
		// The database is created only when pg_database has no row named aatest, so repeated runs
		// reuse it.
		if(!ps.executeQuery().next())
			c.createStatement().execute("create database aatest");
		c.close();
		url = base.substring(0, base.lastIndexOf('/') + 1) + "aatest";
		c = DriverManager.getConnection(url, "postgres", "");
		Statement st = c.createStatement();
		// Dropping and recreating the public schema removes tables left by earlier runs before the
		// schema script is loaded, so the counts in the tests start from empty tables.
		st.execute("drop schema public cascade; create schema public");
		st.execute(new String(Files.readAllBytes(Paths.get("src/main/sql/archiveagent.sql")), "UTF-8"));
		// Seeds request 5 stamped two hours ago and request 6 stamped now;
		// imsCleanupDeletesExpiredThreads expects the agent to delete the first row and keep the
		// second.
		ps = c.prepareStatement("insert into imsthreads values (?, ?, now() - interval '2 hours'), (?, ?, now())");
		ps.setInt(1, 5);
		ps.setString(2, "M5");
		ps.setInt(3, 6);
		ps.setString(4, "M6");
		ps.executeUpdate();
		c.close();

		// These properties are set before KernelRMIImpl and Server are started below.
		System.setProperty("archiveagent.propResource", "aatest.properties");
		System.setProperty("DB_URL", url);
		System.setProperty("DB_USER", "postgres");
		System.setProperty("DB_PASSWORD", "");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("java.security.policy", "none");
		System.setProperty("kernel.codebase", "http://127.0.0.1:25122/");
		System.setProperty("kernel.rfs.address", "127.0.0.1:25120");
		// The kernel reads its ports from a temporary properties file; ports 25120 to 25122 match
		// the kernel.rfs.address and kernel.codebase values set just above.
		File kernel = File.createTempFile("kernel", ".properties");
		FileWriter w = new FileWriter(kernel);
		w.write("kernel.rmi.port=25121\nkernel.rfs.port=25120\nkernel.codebase.port=25122\nkernel.codebase.path=target\n");
		w.close();
		KernelRMIImpl.main(new String[] { kernel.getPath() });
		Server.main(new String[0]);
		// The lookup goes through the kernel started above, so it finds the service only if the
		// server has registered ARCHIVEAGENT with that kernel.
		service = (ArchiveAgentService)LookupAgentFactory.getInstance().getLookupAgent()
			.lookup(new ServiceAttribute("ARCHIVEAGENT", null)).getService();
	}

	/**
	 * Returns the int in the first column of the first row, binding values to positions 1..n in
	 * order; it is meant for select count(*) queries, which always return exactly one row.
	 */
	static int count(String sql, Object[] values) throws Exception
	{
		Connection c = DriverManager.getConnection(url, "postgres", "");
		try
		{
			PreparedStatement ps = c.prepareStatement(sql);
			for(int i=0; i<values.length; i++)
				ps.setObject(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			// Closing in finally releases the connection even when preparing or running the query
			// throws.
			c.close();
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about ten seconds), because the agent writes rows after
	 * the call returns; the final assertEquals carries the SQL text as its message when the count
	 * never reaches expected.
	 */
	static void waitFor(String sql, Object[] values, int expected) throws Exception
	{
		for(int i=0; i<100 && count(sql, values) != expected; i++)
			Thread.sleep(100);
		assertEquals(sql, expected, count(sql, values));
	}

	/**
	 * Builds a request-level entry with the given enterExit value; producerRecordsReachTheDatabase
	 * brackets its two method records with 1 and 2.
	 */
	static RequestLevelRecord level(int enterExit)
	{
		RequestLevelRecord r = new RequestLevelRecord();
		r.setEnterExit((short)enterExit);
		return r;
	}

	@Test
	public void producerRecordsReachTheDatabase() throws Exception
	{
		service.setComponentID("T1");
		RequestRecord r = new RequestRecord();
		r.setRequestType(1);
		r.setProbeId("P1");
		// Four entries (enter level, two methods, exit level); the method query below expects four
		// rows with seq 0 through 3, one per entry.
		ArrayList list = new ArrayList();
		list.add(level(1));
		list.add(new MethodRecord(1));
		list.add(new MethodRecord(2));
		list.add(level(2));
		r.setMethodList(list);
		PmiStatRecord p = new PmiStatRecord();
		p.setProbeId("P1");
		p.setCurrentTime(new Timestamp(System.currentTimeMillis()));
		Producer method = service.getProducer("method");
		Producer pmi = service.getProducer("pmi");
		method.enqueue(r);
		pmi.enqueue(p);
		// Each producer is closed after its single enqueue, before the database is polled.
		method.close();
		pmi.close();
		waitFor("select count(*) from request r join probes p on p.id = r.probeid where p.probeid = ?", new Object[] { "P1" }, 1);
		waitFor("select count(*) from method m join request r using (request_id) where m.seq between ? and ?",
			new Object[] { new Integer(0), new Integer(3) }, 4);
		waitFor("select count(*) from pmistats s join probes p on p.id = s.probeid where p.probeid = ?", new Object[] { "P1" }, 1);
	}

	@Test
	public void trapKeepsActionThreadAndMethodOrder() throws Exception
	{
		// The trap is a plain map keyed by field name; the first query below expects actionCode 3
		// in actiontype and the execution context's 77 in threadid.
		HashMap trap = new HashMap();
		trap.put("trapName", "T9");
		trap.put("trapDate", new Timestamp(System.currentTimeMillis()));
		trap.put("probeId", "P9");
		trap.put("executionContext", new ExecutionContext("S1", "77"));
		trap.put("actionCode", new Short((short)3));
		TrapMethodTrace trace = new TrapMethodTrace();
		ArrayList methods = new ArrayList();
		// Three methods named m0, m1 and m2; the detail query matches methodname against 'm' ||
		// seq, so it counts 3 only if each method is stored with its list position as seq.
		for(int i=0; i<3; i++)
		{
			MethodRecord m = new MethodRecord(1);
			m.setMethodDetail("C", "m" + i);
			methods.add(m);
		}
		trace.setMethodTrace(methods);
		trap.put("detail", trace);
		Producer p = service.getProducer("trap");
		p.enqueue(trap);
		p.close();
		waitFor("select count(*) from trap_history where trapname = ? and actiontype = ? and threadid = ?",
			new Object[] { "T9", new Integer(3), new Integer(77) }, 1);
		waitFor("select count(*) from trap_method_detail d join trap_history h using (trapid) where h.trapname = ?"
			+ " and d.methodname = 'm' || d.seq", new Object[] { "T9" }, 3);
	}

	@Test
	public void dumpStateReturnsTheServerState() throws Exception
	{
		// dumpState returns a map whose server entry is a Properties; the expected port, component
		// id and queue count are the values the agent reports under this test setup.
		Properties server = (Properties)((HashMap)service.dumpState()).get("server");
		assertEquals("25105", server.getProperty("server.port"));
		assertEquals("AA1", server.getProperty("server.componentid"));
		assertEquals("6", server.getProperty("server.queues.count"));
		assertTrue(service.ping().startsWith("ArchiveAgent AA1 up since"));
	}

	@Test
	public void imsCleanupDeletesExpiredThreads() throws Exception
	{
		// Row 5 was stamped two hours ago in startAgent and must disappear through the agent's own
		// cleanup, while row 6, stamped now, must remain.
		waitFor("select count(*) from imsthreads where requestid = ?", new Object[] { new Integer(5) }, 0);
		assertEquals(1, count("select count(*) from imsthreads where requestid = ?", new Object[] { new Integer(6) }));
	}

	@Test
	public void textGetsTheSameIdFromTwoTables() throws Exception
	{
		// Both tables are built before the rename; after it no PROBES row has probeid A5, so the
		// assertion holds only if second still yields the id that the first table got for A5.
		Configuration cfg = new Configuration();
		int id = new TextStringRefTable(cfg, "PROBES", "id", "probeid", 10).getId("A5");
		TextStringRefTable second = new TextStringRefTable(cfg, "PROBES", "id", "probeid", 10);
		Connection c = DriverManager.getConnection(url, "postgres", "");
		PreparedStatement ps = c.prepareStatement("update probes set probeid = ? where id = ?");
		ps.setString(1, "X");
		ps.setInt(2, id);
		ps.executeUpdate();
		c.close();
		assertEquals(id, second.getId("A5"));
	}
}
