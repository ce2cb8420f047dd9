/*
 * Provides the command-line control for a PS. main reads the command word and optional
 * direct-connection flags and builds a controller. doCommand then sends the command to one do
 * method, which gets a psi either by direct connection or through the lookup agent, makes one
 * remote call and returns message lines for main to print. Usage errors, failed lookups and remote
 * exceptions print to the console and end the process with status 1.
 */
package com.welnomex.publish;

import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * This class is the client side controller for the PS.
 * It accepts commands and parameters and invokes corresponding methods
 * on the PS.
 */
public class PsCtl
{

	private static final String COPYRIGHT = "(c) 2002 Sample Vendor Ltd.\n" +
		"All Rights Reserved\n";

	/** Component ID of the PS to control */
	private String mComponentId;

	/** Direct flag */
	private boolean mDirectFlag;
	
	/** Direct host */
	private String mDirectHost = "localhost";
	
	/** Direct port */
	private int mDirectPort = 9103;
	
	
	/**
	 * Constructor with argument for the component id of the PS to control
	 */
	public PsCtl(String componentId)
	{
		mComponentId = componentId;
	}
	
	public String getComponentId()
	{
		return mComponentId;
	}
	
	public boolean isDirect()
	{
		return mDirectFlag;
	}
	
	public void setDirect(boolean direct)
	{
		mDirectFlag = direct;
	}
	
	public String getDirectHost()
	{
		return mDirectHost;
	}
	
	public void setDirectHost(String directHost)
	{
		mDirectHost = directHost;
	}
	
	public int getDirectPort()
	{
		return mDirectPort;
	}
	
	public void setDirectPort(int directPort)
	{
		mDirectPort = directPort;
	}
	
	// Name of main class to run PS
	public final static String PS_MAIN_CLASS = "com.welnomex.publish.ps";

	/**
	 * Method to locate the psi object of the PS that this class will control.
	 * Uses the lookup agent to locate the proxy.
	 */
	public psi getPs() 
	{
		if (isDirect())
		{
			System.out.println("Going directly to PS at " + getDirectHost() + ":" + getDirectPort());
			// Direct mode skips the lookup agent and builds the connection straight from the
			// configured host and port.
			return new pe(getDirectHost(), getDirectPort(), 65356);
		}
		
		
		try
		{
			LookupAgent lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
			// The service is found by the attribute "PPEPUBLISH" plus this controller's component
			// id. If nothing is found, the process exits.
			ServiceAttribute sa = new ServiceAttribute("PPEPUBLISH",getComponentId());
			ServiceProxy proxy = lookupAgent.lookup(sa);
			if(proxy==null)
			{
				System.out.println(" Can not find PS " + getComponentId() );
				System.exit(1);
			}
			return (psi) proxy.getService();
		}
		catch (KernelException kernelExc)
		{
			kernelExc.printStackTrace(System.err);
			System.exit(1);
		}
		// System.exit does not return normally, so this return is reached only to satisfy the
		// compiler.
		return null;
	}

	/**
	 * Invokes the requested command or prints help if an invalid command is given
	 */
	public ArrayList doCommand(String command)
	{

		// Commands are matched case-insensitively. doCommand also accepts "restart", which usage
		// does not print. An unknown word goes to usage, which exits, so the final return is never
		// reached.
		if (command.equalsIgnoreCase("stop"))
			return doStop();

		if (command.equalsIgnoreCase("start"))
			return doStart();

		if (command.equalsIgnoreCase("restart"))
			return doRestart();

		if (command.equalsIgnoreCase("ping"))
			return doPing();

		if (command.equalsIgnoreCase("debug"))
			return doDebug();

		if (command.equalsIgnoreCase("info"))
			return doInfo();

		if (command.equalsIgnoreCase("warn"))
			return doWarn();

		if (command.equalsIgnoreCase("trace"))
			return doTrace();

		if (command.equalsIgnoreCase("status"))
			return doStatus();

		usage();
		// Unreachable

		return null;
	}

	/**
	 * Unlike the other commands, start does not call a remote PS; it runs ps.main with no
	 * arguments in the current process. An exception is returned as a one-line list holding its
	 * text.
	 */
	public ArrayList doStart()
	{
		Configurator.getInstance();
		String [] args = new String[0];
		try
		{
			ps.main(args);
		}
		catch (Exception exc)
		{
			exc.printStackTrace(System.err);
			ArrayList errorList = new ArrayList();
			errorList.add(exc.toString());
			return errorList;
		}
		
		ArrayList finished = new ArrayList();
		finished.add("PS Started");
		
		return finished;
	}
	
	/**
	 * Invokes a PS restart on the PS
	 */
	public ArrayList doRestart()
	{
		try
		{
			psi thePs = getPs();
			thePs.restartService();
			ArrayList result = new ArrayList();
			result.add("PS " + getComponentId() + " started successfully.");
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	/**
	 * Invokes a PS shutdown on the PS
	 */
	public ArrayList doStop()
	{
		try
		{
			psi thePs = getPs();
			thePs.stopPS();
			ArrayList result = new ArrayList();
			result.add("PS " + getComponentId() + " stopped successfully.");
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	public ArrayList doPing()
	{
		try
		{
			psi thePs = getPs();
			String pingMessage = thePs.ping();
			ArrayList result = new ArrayList();
			result.add(pingMessage);
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	public ArrayList doDebug()
	{
		try
		{
			psi thePs = getPs();
			// The log level is sent as a number: 10000 is reported as DEBUG, 20000 as INFO and
			// 30000 as WARN.
			thePs.changeLogLevel(10000);
			ArrayList result = new ArrayList();
			result.add("Successfully changed log level of " + getComponentId() + " to DEBUG.");
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	public ArrayList doInfo()
	{
		try
		{
			psi thePs = getPs();
			thePs.changeLogLevel(20000);
			ArrayList result = new ArrayList();
			result.add("Successfully changed log level of " + getComponentId() + " to INFO.");
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	public ArrayList doWarn()
	{
		try
		{
			psi thePs = getPs();
			thePs.changeLogLevel(30000);
			ArrayList result = new ArrayList();
			result.add("Successfully changed log level of " + getComponentId() + " to WARN.");
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	public ArrayList doTrace()
	{
		try
		{
			psi thePs = getPs();
			// doTrace sends the same value as doDebug, so both commands set the same level and
			// differ only in the message returned.
			thePs.changeLogLevel(10000);
			ArrayList result = new ArrayList();
			result.add("Successfully changed log level of " + getComponentId() + " to TRACE.");
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	public ArrayList doStatus()
	{
		try
		{
			psi thePs = getPs();
			ArrayList psStatus = thePs.getPsStatus();
			ArrayList result = new ArrayList();
			// Only the first status entry is returned. An empty status list throws
			// IndexOutOfBoundsException, which is not caught here and reaches the Throwable
			// handler in main, where the process exits with status 1.
			result.add(psStatus.get(0).toString());
			return result;
		}
		catch (RemoteException remExc)
		{
			remExc.printStackTrace(System.err);
			System.exit(1);
		}
		return null;
	}

	/**
	 * Displays usage information
	 */
	public static void usage()
	{
		System.out.println("Usage: psctl <command>");
		System.out.println("     Supported commands:");
		System.out.println("        start");
		System.out.println("        stop");
		System.out.println("        ping");
		System.out.println("        info");
		System.out.println("        debug");
		System.out.println("        warn");
		System.out.println("        trace");
		System.out.println("        status");
		// usage always ends the process, so a caller never resumes after it.
		System.exit(1);
	}

	/**
	 * Invokes the controller
	 */
	public static void main(String [] argv)
	{
		try
		{
			// With no arguments, usage exits before argv[0] is read.
			if (argv.length < 1)
			{
				usage();
			}

			String command = argv[0];
			
			// Get the componentId from the local System Configuration data file
			String componentId = Configurator.getInstance().getComponentId();
			
			boolean directFlag = false;
			String directHost = "localhost";
			// The default direct port comes from the PORT_PS property, or 9103 if it is not set.
			int directPort = Configurator.getInstance().getPropertyInt("PORT_PS",9103);
				
			// Every argument is scanned, including the command word. Any argument starting with
			// "-direct" turns on direct mode, including the host and port forms, so "ping
			// -directPort=9200" means direct mode to localhost:9200. A non-numeric port throws
			// NumberFormatException, which main catches before exiting.
			for (int i = 0; i < argv.length; i++)
			{
				String arg = argv[i];
				
				if (arg.startsWith("-direct"))
					directFlag = true;
					
				if (arg.startsWith("-directHost="))
				{
					int eq = arg.indexOf("=");
					directHost = arg.substring(eq + 1);
				}
			
				if (arg.startsWith("-directPort="))
				{
					int eq = arg.indexOf("=");
					directPort = Integer.parseInt(arg.substring(eq + 1));
				}
			}

			PsCtl theCtl = new PsCtl(componentId);
			
			// The host and port parsed above are applied only in direct mode; otherwise the lookup
			// agent is used.
			if (directFlag) 
			{
				theCtl.setDirect(true);
				theCtl.setDirectHost(directHost);
				theCtl.setDirectPort(directPort);
 			}
			
			ArrayList resultList = theCtl.doCommand(command);
			// resultList is not null here, because the only null-returning path in doCommand runs
			// after usage has already exited.
			for (int i = 0; i < resultList.size(); i++)
			{
				String resStr = (String) resultList.get(i);
				System.out.println(resStr);
			}
		}
		catch (Throwable unexpected)
		{
			// the strategy here is print the stack trace
			// and terminate the program
			unexpected.printStackTrace(System.err);
			System.exit(1);
		}
	}
}
