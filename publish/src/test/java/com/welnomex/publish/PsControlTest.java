/*
 * Integration tests that start a kernel inside this JVM and a publish server as a child process.
 * They check the server's kernel registration and its port, its refusal of serialized classes
 * outside its protocols, log level changes, restart, and stop. The child's output goes to a
 * temporary log that the tests search for marker text.
 */
package com.welnomex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.core.KernelRMIImpl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required because the test whose name starts with "psi" stops the server. The three
 * tests starting with "a" need the server running, so they sort before it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PsControlTest
{
	static Process cPs;
	static File cLog;
	static File cProps;

	/**
	 * Builds a command that runs the given main class in a new JVM with this test's classpath and
	 * the ps.propFile property, with stderr merged into stdout. cProps must already be written
	 * before this is called.
	 */
	static ProcessBuilder java(String main, String[] args)
	{
		ArrayList cmd = new ArrayList(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java",
			"-Dps.propFile=" + cProps.getPath(), "-cp", System.getProperty("java.class.path"), main }));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true);
	}

	/**
	 * Runs the control tool, reads its output until the child closes the stream, and then asserts
	 * the exit code.
	 */
	static String psCtl(String[] args, int exitCode) throws Exception
	{
		Process p = java("com.welnomex.publish.PsCtl", args).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(exitCode, p.waitFor());
		return out;
	}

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
	public static void startKernelAndPs() throws Exception
	{
		// The kernel and the child must agree on the loopback address and on port 25300, which is
		// set in both property files.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("kernel.rfs.address", "127.0.0.1:25300");
		File kernel = write("kernel", "kernel.rfs.port=25300\nkernel.rmi.port=25301\nkernel.codebase.port=25302\n"
			+ "kernel.codebase.path=" + System.getProperty("java.io.tmpdir") + "\nkernel.rmi.timeout=60000\nsecurity.enabled=false\n");
		KernelRMIImpl.main(new String[] { kernel.getPath() });
		cProps = write("pstest", "PORT_PS=25310\nPS_ID=PST\nkernel.rfs.address=127.0.0.1:25300\n");
		cLog = File.createTempFile("pstest", ".log");
		cLog.deleteOnExit();
		cPs = java("com.welnomex.publish.ps", new String[0]).redirectOutput(cLog).start();
		// Polls up to 300 times at 100 ms, about 30 seconds, until both the kernel lookup and the
		// start marker in the log succeed. It does not fail on timeout; the tests themselves fail
		// if the server never came up.
		for (int i = 0; i < 300 && (lookup() == null || log().indexOf("SERVER_STARTED") < 0); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stopPs()
	{
		cPs.destroy();
	}

	static ServiceProxy lookup() throws Exception
	{
		return LookupAgentFactory.getInstance().getLookupAgent().lookup(new ServiceAttribute("PPEPUBLISH", "PST"));
	}

	static String log() throws Exception
	{
		return new String(Files.readAllBytes(cLog.toPath()));
	}

	/** A class outside the query and GPS protocols; ps prints a line if it ever builds one. */
	public static class Outsider implements Serializable
	{
		/**
		 * Prints a marker to stdout when deserialized. In the child process stdout goes to cLog,
		 * so finding the marker there would show that the server built an Outsider.
		 */
		private void readObject(ObjectInputStream in) throws Exception
		{
			in.defaultReadObject();
			System.out.println("OUTSIDER_READ");
		}
	}

	@Test
	public void aRunningPsRefusesAGpsStreamWithClassOutsideProtocol() throws Exception
	{
		Socket s = new Socket("127.0.0.1", 25310);
		DataOutputStream dos = new DataOutputStream(s.getOutputStream());
		// Writes fixed header fields and then an object stream holding an Outsider. The server is
		// expected to close the connection, so read returns -1, without ever reading the object.
		dos.writeInt(2000);
		dos.writeByte(100);
		dos.writeByte(0xE7);
		dos.writeByte(2);
		dos.writeLong(System.currentTimeMillis());
		dos.writeByte(127);
		dos.writeByte(127);
		ObjectOutputStream oos = new ObjectOutputStream(dos);
		oos.writeObject(new Outsider());
		oos.flush();
		assertEquals(-1, s.getInputStream().read());
		s.close();
		assertTrue(log().indexOf("OUTSIDER_READ") < 0);
		// A follow-up ping shows that the refusal left the server running.
		assertTrue(new pe("127.0.0.1", 25310, 65356).ping().startsWith("PublishServer PST up since "));
	}

	@Test
	public void aRunningPsRefusesAQueryWithClassOutsideProtocol() throws Exception
	{
		QueryHeader ping = new QueryHeader(10, null, null);
		ping.setObject(new Outsider());
		try
		{
			// The query must end in a RemoteException; any answer fails the test.
			new pe("127.0.0.1", 25310, 65356).query(ping);
			fail("query carrying an Outsider was answered");
		}
		catch (RemoteException expected)
		{
		}
		assertTrue(log().indexOf("OUTSIDER_READ") < 0);
		assertTrue(new pe("127.0.0.1", 25310, 65356).ping().startsWith("PublishServer PST up since "));
	}

	@Test
	public void aStartedPsIsInKernelAndAnswersOnItsPort() throws Exception
	{
		ServiceProxy proxy = lookup();
		assertEquals(25310, proxy.getServiceAttribute().getPort());
		assertTrue(new pe("127.0.0.1", 25310, 65356).ping().startsWith("PublishServer PST up since "));
		assertTrue(log().indexOf("SERVER_STARTED") >= 0);
	}

	@Test(timeout = 90000)
	public void psiCallsThroughKernelAndDirectThenStopThePs() throws Exception
	{
		psi kernelPs = (psi) lookup().getService();
		psi directPs = new pe("127.0.0.1", 25310, 65356);
		assertTrue(kernelPs.ping().startsWith("PublishServer PST up since "));
		assertTrue(((String) directPs.getPsStatus().get(0)).startsWith("The Publish Server PST is accepting requests since"));
		// After level 10000, the direct ping must log the doQuery entry marker. After level 20000,
		// no new marker may appear past mark, which is the log length before the kernel ping.
		kernelPs.changeLogLevel(10000);
		directPs.ping();
		assertTrue(log().indexOf("PSImpl.doQuery() -- Enter") >= 0);
		directPs.changeLogLevel(20000);
		int mark = log().length();
		kernelPs.ping();
		assertTrue(log().indexOf("PSImpl.doQuery() -- Enter", mark) < 0);
		kernelPs.restartService();
		assertTrue(directPs.ping().startsWith("PublishServer PST up since "));
		String after = log();
		assertTrue(after.indexOf("EXCEPTION_ACCEPTING_DCCONNECTION") < 0);
		// The first listening marker after the socket-closed marker must also be the last
		// listening marker, so the server listens exactly once after the restart closes its
		// socket.
		assertEquals(after.indexOf("SERVER_SOCKET_LISTENING", after.indexOf("SERVER_SOCKET_CLOSED")),
			after.lastIndexOf("SERVER_SOCKET_LISTENING"));
		assertTrue(psCtl(new String[] { "ping", "-directPort=25310" }, 0).indexOf("PublishServer PST up since ") >= 0);
		assertTrue(psCtl(new String[] { "bogus" }, 1).startsWith("Usage: psctl <command>"));
		((psi) lookup().getService()).stopPS();
		assertEquals(0, cPs.waitFor());
		assertNull(lookup());
	}

	@Test
	public void startInThisJvmThatFailsIsReportedAsFailed() throws Exception
	{
		// Loads the test properties into this JVM and then overrides PORT_PS with "none". The test
		// expects doStart to report failure rather than "PS Started".
		System.setProperty("ps.propFile", cProps.getPath());
		Configurator.getInstance();
		String port = System.getProperty("PORT_PS");
		System.setProperty("PORT_PS", "none");
		SecurityManager previous = System.getSecurityManager();
		// a host that keeps its JVM: exit is refused, everything else allowed
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
				if (perm.getName().startsWith("exitVM"))
					throw new SecurityException(perm.getName());
			}

			public void checkPermission(Permission perm, Object context)
			{
				checkPermission(perm);
			}
		});
		try
		{
			ArrayList result = new PsCtl("PST").doStart();
			assertFalse(result.contains("PS Started"));
			assertTrue(((String) result.get(0)).indexOf("exitVM") >= 0);
		}
		finally
		{
			// Restores the previous security manager and the saved port for code that runs later
			// in this JVM.
			System.setSecurityManager(previous);
			System.setProperty("PORT_PS", port);
		}
	}
}
