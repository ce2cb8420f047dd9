/*
 * Starts the message dispatcher. main reads the settings, builds one SNMPAgent and one EmailEngine
 * from the same Properties object, and exports the agent, the engine and the dispatcher itself
 * over RMI. Only then does it join the kernel as MESSAGEDISPATCHER. If the kernel refuses the
 * join, the process exits with status 1.
 */
package com.welnomex.trapdispatcher;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.trapdispatcher.emailengine.EmailEngine;
import com.welnomex.trapdispatcher.emailengine.EmailEngineIntf;
import com.welnomex.trapdispatcher.snmp.SNMPAgent;
import com.welnomex.trapdispatcher.snmp.SnmpAgentIntf;

import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * The message dispatcher: joins the kernel as MESSAGEDISPATCHER and hands out its SNMP agent and e-mail engine.
 */
public class TrapDispatcher extends WelnomexService implements TrapDispatcherIntf
{
	private static Log log = new Log(TrapDispatcher.class);
	private static TrapDispatcher dispatcher;

	private SNMPAgent snmpAgent;
	private EmailEngine emailEngine;

	public SnmpAgentIntf getSnmpAgent()
	{
		return snmpAgent;
	}

	public EmailEngineIntf getEmailEngine()
	{
		return emailEngine;
	}

	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		// A file path given as the first argument wins. With no argument, the settings come from
		// the trapdispatcher.properties resource at the classpath root.
		InputStream in = args.length > 0 ? new FileInputStream(args[0])
			: TrapDispatcher.class.getResourceAsStream("/trapdispatcher.properties");
		settings.load(in);
		in.close();
		dispatcher = new TrapDispatcher();
		dispatcher.snmpAgent = new SNMPAgent(settings);
		dispatcher.emailEngine = new EmailEngine(settings);
		// Both helpers are exported before the getters can hand them out, so RMI callers receive
		// remote references rather than copies. Port 0 lets RMI choose any free port.
		UnicastRemoteObject.exportObject(dispatcher.snmpAgent, 0);
		UnicastRemoteObject.exportObject(dispatcher.emailEngine, 0);
		UnicastRemoteObject.exportObject(dispatcher, 0);
		try
		{
			log.info("MESSAGEDISPATCHER_JOINED", dispatcher.join(dispatcher, new ServiceAttribute("MESSAGEDISPATCHER")));
		}
		catch (KernelException e)
		{
			log.error("ERROR", e);
			System.exit(1);
		}
	}
}
