/*
 * Starts an RMI kernel and then the trap dispatcher in one JVM on loopback ports. It then checks
 * that a lookup of the MESSAGEDISPATCHER service returns an object implementing
 * TrapDispatcherIntf.
 */
package com.welnomex.trapdispatcher;

import static org.junit.Assert.assertTrue;

import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.core.KernelRMIImpl;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class TrapDispatcherTest
{
	/**
	 * Writes the text to a temporary properties file that is deleted when the JVM exits, and
	 * returns its path for a main method.
	 */
	private static String file(String text) throws Exception
	{
		File f = File.createTempFile("snmp", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void dispatcherJoinsKernelForItsCallers() throws Exception
	{
		// The rfs address repeats kernel.rfs.port 25280 from the kernel file below.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("kernel.rfs.address", "127.0.0.1:25280");
		KernelRMIImpl.main(new String[] { file("kernel.rmi.port=25281\nkernel.rfs.port=25280\nkernel.codebase.port=25282\n"
			+ "kernel.codebase.path=" + System.getProperty("java.io.tmpdir") + "\nwelnomex.socket.bindIp=127.0.0.1\n") });
		// Started after the kernel, so the dispatcher has a kernel to join.
		TrapDispatcher.main(new String[] { file("snmp.manager.host=127.0.0.1\nsnmp.manager.port=25263\n") });

		ServiceProxy proxy = LookupAgentFactory.getInstance().getLookupAgent().lookup(new ServiceAttribute("MESSAGEDISPATCHER"));
		assertTrue(proxy.getService() instanceof TrapDispatcherIntf);
	}
}
