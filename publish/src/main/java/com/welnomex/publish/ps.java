package com.welnomex.publish;

import com.welnomex.common.log.Log;

public class ps
{

	private static final String COPYRIGHT = "(c) 2002 Sample Vendor Ltd.\n"
	+ "All Rights Reserved\n";
	static Log log = new Log(ps.class);

	/**
	 * Constructor for ps.
	 */
	public ps()
	{
		super();
	}

	/**
	 * The main program
	 */
	public static void main(String argv[]) throws Exception
	{
		// The Configurator is loaded before the server starts. Any Throwable during startup is
		// logged and ends the JVM with status 1.
		try
		{
			log.debugMessage("Method main entry");

			// load up the configurator
			Configurator.getInstance();

			// start ps server and  anything else
			PSImpl publishserver = new PSImpl();
			publishserver.startServer();

			// start time out checker
			Runnable checkerRunner = new TimeOutChecker();
			// This thread is not a daemon, so it keeps the JVM alive after main returns.
			Thread checkerThread = new Thread(checkerRunner);
			checkerThread.setName("TimeOutChecker");
			checkerThread.start();

			log.debugMessage("Method main exit");
			log.info("SERVER_STARTED");
		}
		catch (Throwable e)
		{
			log.error("ERROR", e);
			e.printStackTrace(System.out);
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}
}
