/*
 * Builds and owns the archive agent's database threads. start creates the probe reference table,
 * then the shared request-data buffer with its reader threads and single writer thread. It then
 * starts one group of DbAgent pollers per queue type, using counts and sleep times from
 * Configuration. _starting names the stage being built, so a failure is logged with where it
 * happened. stop signals every thread to shut down, and getState reports whether each one is
 * alive.
 */
package com.welnomex.archiveagent.common;

import com.welnomex.archiveagent.Server;
import com.welnomex.archiveagent.requestdata.RequestDataBuffer;
import com.welnomex.archiveagent.requestdata.RequestDataReaderThread;
import com.welnomex.archiveagent.requestdata.RequestDataWriterThread;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Properties;

public class DbAgents
{
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(Server.MSGS_COMPONENT, Server.ARCHIVEAGENT_MSGS);

	private Configuration _config;
	private ArrayList _threads = new ArrayList();
	private String _starting;

	public DbAgents() throws Exception
	{
		_config = new Configuration();
	}

	public void start() throws Exception
	{
		try
		{
			_starting = "PROBES";
			// Probes come first because both the request buffer and every DbAgent need them to
			// turn probe names into IDs.
			RefTable probes = new TextStringRefTable(_config, "PROBES", "id", "probeid", _config.PROBES_SEQ_BLOCK);
			_starting = "RequestDataBuffer";
			RequestDataBuffer buffer = new RequestDataBuffer(_config, probes);
			for(int i=0; i<_config.REQUEST_AGENT_COUNT; i++)
			{
				_starting = "RequestDataReaderThread";
				// All reader threads and the one writer thread share the same buffer.
				start(new RequestDataReaderThread(_config, buffer));
			}
			_starting = "RequestDataWriterThread";
			start(new RequestDataWriterThread(_config, buffer));
			start("pmi", _config.PMI_AGENT_COUNT, _config.PMI_READER_SLEEPTIME, probes);
			start("availability", _config.AVAILABILITY_AGENT_COUNT, _config.AVAILABILITY_READER_SLEEPTIME, probes);
			start("trap", _config.TRAP_AGENT_COUNT, _config.POLLING_READER_SLEEPTIME, probes);
			start("memory", _config.MEMORY_AGENT_COUNT, _config.MEMORY_READER_SLEEPTIME, probes);
			// trap and smf both use the general polling sleep time, not one of their own.
			start("smf", _config.SMF_AGENT_COUNT, _config.POLLING_READER_SLEEPTIME, probes);
		}
		catch(Exception e)
		{
			MSG_LOGGER.message(LogLevel.ERROR, this, "start", "CYNAA0022E", _starting, e);
			throw e;
		}
	}

	private void start(String queueType, int count, int sleepTime, RefTable probes)
	{
		// A count of zero starts no agent for that queue type.
		for(int i=0; i<count; i++)
		{
			_starting = "DbAgent-" + queueType;
			start(new DbAgent(_config, queueType, sleepTime, probes));
		}
	}

	private void start(Thread t)
	{
		t.start();
		// Each thread is started before it is recorded, and stop and getState see threads in start
		// order.
		_threads.add(t);
		MSG_LOGGER.message(LogLevel.INFO, this, "start", "CYNAA0023I", t.getName());
	}

	/**
	 * Only signals shutdown; it does not wait for the threads to finish.
	 */
	public void stop()
	{
		for(int i=0; i<_threads.size(); i++)
		{
			Thread t = (Thread)_threads.get(i);
			if(t instanceof DbAgent)
				((DbAgent)t).shutdown();
			else if(t instanceof RequestDataReaderThread)
				((RequestDataReaderThread)t).shutdown();
			else
				((RequestDataWriterThread)t).shutdown();
			MSG_LOGGER.message(LogLevel.INFO, this, "stop", "CYNAA0024I", t.getName());
		}
	}

	public Properties getState()
	{
		Properties p = new Properties();
		for(int i=0; i<_threads.size(); i++)
		{
			Thread t = (Thread)_threads.get(i);
			// The index in the key keeps several threads with the same name, such as DbAgent-pmi,
			// apart; for example "DbAgent-pmi#5=true".
			p.setProperty(t.getName() + "#" + i, String.valueOf(t.isAlive()));
		}
		return p;
	}
}
