/*
 * Runs the archive agent process: main builds the one Server, whose constructor loads properties,
 * creates the service implementation and a synchronized worker list, and publishes the object as
 * the running instance. main then starts the database agent, runs the accept loop on its own
 * thread and joins the kernel. The accept loop wraps each incoming socket in a Worker run on a new
 * thread, while registerWorker and unregisterWorker maintain the shared list. The status methods
 * gather values from the runtime, the configuration, the workers, the DB agent and the connection
 * pool.
 */
package com.welnomex.archiveagent;

import com.welnomex.archiveagent.common.DbAgents;
import com.welnomex.common.database.DbConnectionDriver;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ServiceAttribute;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Server extends WelnomexService implements Runnable
{
	private static final String copyright = "(c) 2002 Sample Works Ltd.\n" +
		"All Rights Reserved\n";

	/**
	 * Stays null until run binds it, which is why shutdown checks it before closing.
	 */
	ServerSocket server =	null;

	/**
	 * Assigned near the end of startup, so getInstance returns null if startup throws before that
	 * point.
	 */
	private static Server		_runningInstance = null;
	private String				_serviceID;
	private ArchiveAgentProperties	_properties;
	private ArchiveAgentService	_service;
	private DbAgents			_dbAgent;
	/**
	 * Synchronized wrapper, so iterating it still needs its lock, as getWorkerState takes.
	 */
	private List				_workers;

	/**
	 * Overwritten in startup, so the reported start time is when startup ran, not when the field
	 * was first initialised.
	 */
	private Date					_startup = new Date();

	public static final String MSGS_COMPONENT = "CYN.msg.archiveagent";
	public static final String TRACE_COMPONENT = "CYN.trc.archiveagent";
	public static final String ARCHIVEAGENT_MSGS = "com.ibm.tivoli.archiveagent.resource.LogMessages";
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, ARCHIVEAGENT_MSGS);
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);                             

	public Date getStartDate()
	{
		return _startup;
	}

	public String getComponentId(){
		return _properties.getComponentID();	
	}


	/**
	 * Private, and main is the only caller shown; any exception from startup propagates out of
	 * main.
	 */
	private Server() throws Exception
	{
		startup();
	}

	void startup()
		throws
			Exception
	{
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, "com.welnomex.archiveagent.Server", "startup");

		_startup = new Date();
		_workers = Collections.synchronizedList(new ArrayList());
		// Properties must be assigned before the next line, because the service is built from
		// getArchiveAgentProperties() and would otherwise receive null.
		_properties = new ArchiveAgentProperties();
		_service = new ArchiveAgentServiceImpl(getArchiveAgentProperties());
		_runningInstance = this;

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.archiveagent.Server", "startup");
	}

	public static Server getInstance()
	{
		return _runningInstance;
	}

	public void registerWorker(Worker worker)
	{
		_workers.add(worker);
	}

	public void unregisterWorker(Worker worker)
	{
		_workers.remove(worker);
	}

	public ArchiveAgentProperties getArchiveAgentProperties()
	{
		return _properties;
	}

	public ArchiveAgentService getArchiveAgentService()
	{
		return _service;
	}

	public void setDBAgent(DbAgents o)
	{
		final String METHOD = "setDBAgent(DbAgents)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, o);
		_dbAgent = o;
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
			 TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
	}

	/**
	 * Properties.setProperty rejects null values, so an unset system property or a null _serviceID
	 * throws; filling stops there, the entries set so far remain, and an "exception" entry is
	 * added.
	 */
	public Properties getState()
	{
		Properties props = new Properties();
		try
		{
			props.setProperty("java.security.policy",				System.getProperty("java.security.policy"));
			props.setProperty("java.runtime.freememory",			String.valueOf(Runtime.getRuntime().freeMemory()));
			props.setProperty("java.runtime.totalmemory",			String.valueOf(Runtime.getRuntime().totalMemory()));
			props.setProperty("kernel.codebase",					System.getProperty("kernel.codebase"));
			props.setProperty("kernel.rfs.address",					System.getProperty("kernel.rfs.address"));
			props.setProperty("server.startup.time",				_startup.toString());
			// _serviceID is null until registerWithKernel succeeds, which sends getState into its
			// catch block.
			props.setProperty("server.kernel.serviceid",			_serviceID);
			props.setProperty("server.workers.count",				String.valueOf(_workers.size()));
			props.setProperty("server.host",						_properties.getServerHost());
			props.setProperty("server.port",						String.valueOf(_properties.getServerPortNumber()));
			props.setProperty("server.componentid",					_properties.getComponentID());
			props.setProperty("server.platform",					System.getProperty("os.name") + " " + System.getProperty("os.version"));
			props.setProperty("server.queues.valid",				_properties.getValidQueueTypes().toString());
			props.setProperty("server.queues.count",				String.valueOf(QueueManager.getInstance().numQueueTypes()));
			props.setProperty("ENABLE_DATATRIMMER",					_properties.getDataTrimmerEnabled());
		}
		catch(Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getState", e);
			props.setProperty("exception", e.toString());
		}

		return props;
	}

	public ArrayList getWorkerState()
	{
		ArrayList list = new ArrayList();

		// Holding the list's lock keeps workers from being added or removed while the index loop
		// runs.
		synchronized(_workers)
		{
		for(int i=0; i<_workers.size(); i++)
		{
			Worker w = (Worker)_workers.get(i);
			list.add(w.getState());
		}
		}

		return list;
	}

	public Properties getDBAgentsState()
	{
		// _dbAgent is null before setDBAgent is called or when starting DbAgents failed in main.
		if (_dbAgent != null)
			return _dbAgent.getState();
		else
			return new Properties();
	}

	public Properties getDBConnectionPoolState()
	{
		return DbConnectionDriver.getState();
	}

	private void registerWithKernel()
		throws
			Exception
	{
		final String METHOD = "registerWithKernel";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		ServiceAttribute sa = new ServiceAttribute("ARCHIVEAGENT",
								_properties.getComponentID(),
								_properties.getServerPortNumber());
		try
		{
			// The returned id is reported by getState and passed to leave during shutdown.
			_serviceID = join(_service, sa);
		}
		catch(KernelException ke)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ke);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYNAA0017E");
			// A KernelException ends the process with status -1; any other exception propagates to
			// main.
			System.exit(-1);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	public void run()
	{
		final String METHOD = "run";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		Thread.currentThread().setName("ServerSocket");

		try
		{
			// Backlog of 4 pending connections. A timeout of 0 makes accept block with no limit.
			server = new ServerSocket(getArchiveAgentProperties().getServerPortNumber(), 4);
			server.setSoTimeout(0);
		}
		catch(Exception e)
		{
			MSG_LOGGER.message(LogLevel.ERROR, "com.welnomex.archiveagent.Server", "run", "CYNAA0018E");
			// Exiting on a bind failure means server is non-null for the rest of the method.
			System.exit(-1);
		}

    	if (MSG_LOGGER.isLogging(LogLevel.INFO))
			MSG_LOGGER.message(LogLevel.INFO, this, METHOD, "CYNAA0013I", server.toString());

		// The loop has no exit condition; it ends only when the process exits.
		while(true)
		{
			Worker worker = null;

			try
			{
				// The Worker constructor can throw ArchiveAgentExceptionBadControlMessage. Its
				// catch precedes the general Exception catch, and an IOException from accept is
				// skipped without logging.
				worker = new Worker(server.accept());
			}
			catch (IOException ie)
			{
				continue;
			}
			catch(ArchiveAgentExceptionBadControlMessage e)
			{
				try
				{
					TRC_LOGGER.exception(LogLevel.ERROR, this, "run", e);
					MSG_LOGGER.message(LogLevel.ERROR, this, "server.accept()", "CYNAA0019E", e);
				}
				catch(Exception excep)
				{
				}
				continue;
			}
			catch(Exception t)
			{
				TRC_LOGGER.exception(LogLevel.ERROR, this, "run", t);
				try
				{
					MSG_LOGGER.message(LogLevel.ERROR, this, "server.accept()", "CYNAA0019E", t);
				}
				catch(Exception excep)
				{
				}
				continue;
			}

			// Each accepted connection gets its own thread, with no cap on how many run at once.
			Thread t = new Thread(worker);
			t.start();
		}
	}


	/**
	 * Shutdown: leaves the kernel, stops the DB agent, closes the server
	 * socket and exits the process.
	 */
	void shutdown()
	{
		final String METHOD = "shutdown";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		// Each step has its own try so that a failure in one still lets the later steps run, and
		// the finally block exits with status 0 regardless.
		try
		{
			if(MSG_LOGGER.isLogging(LogLevel.INFO))
				MSG_LOGGER.message(LogLevel.INFO, this, "shutdown", "CYNAA0014I");

			try
			{
				leave(_serviceID);
			}
			catch(Exception e) { /* do nothing */ }

			try
			{
				if(_dbAgent != null)
					_dbAgent.stop();
			}
			catch(Exception e) { /* do nothing */ }

			try
			{
				if(server != null)
					server.close();
			}
			catch(Exception e) { /* do nothing */ }

			if(MSG_LOGGER.isLogging(LogLevel.INFO))
				MSG_LOGGER.message(LogLevel.INFO, this, "shutdown", "CYNAA0015I");
		}
		finally
		{
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			System.exit(0);
		}
	}
        
	public static void main(String args[]) throws InterruptedException, Exception
	{
		final String METHOD = "main";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.entry(LogLevel.DEBUG_MID, "com.welnomex.archiveagent.Server", METHOD);

		Server server = new Server();
        
		try
		{
			DbAgents dbagent = new DbAgents();
			dbagent.start();
			server.setDBAgent(dbagent);
		}
		catch(Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.archiveagent.Server", "main", e);
			MSG_LOGGER.message(LogLevel.ERROR, "com.welnomex.archiveagent.Server", "main", "CYNAA0016E", e);
		}

		// The accept loop runs on its own thread while registration proceeds on the main thread; a
		// failed join exits the process.
		new Thread(server).start();
		server.registerWithKernel();

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			 TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.archiveagent.Server", METHOD);

	}
}
