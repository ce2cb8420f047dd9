/*
 * Loads the agent's settings and serves typed lookups of them. The constructor gathers the system
 * properties, then loads a properties resource over them, so every getter reads one merged table.
 * Most getters fall back to a built-in default when a key is absent. The port has no default.
 */
package com.welnomex.archiveagent;

import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class ArchiveAgentProperties
{
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(Server.MSGS_COMPONENT, Server.ARCHIVEAGENT_MSGS);

	private Properties _props = new Properties();

	public ArchiveAgentProperties() throws Exception
	{
		// The resource name can be changed with the archiveagent.propResource system property.
		String propResource = System.getProperty("archiveagent.propResource", "archiveagent.properties");
		// Resolved through the system class loader, so the resource must be on the application
		// class path. A missing resource is logged and makes construction fail.
		URL url = ClassLoader.getSystemResource(propResource);
		if(url == null)
		{
			MSG_LOGGER.message(LogLevel.ERROR, this, "ArchiveAgentProperties", "CYNAA0028E", propResource);
			throw new Exception(propResource);
		}
		// System properties are copied first and the file is loaded over them, so a key set in
		// both places takes the file's value.
		_props.putAll(System.getProperties());
		InputStream in = url.openStream();
		try
		{
			_props.load(in);
		}
		finally
		{
			in.close();
		}
	}

	public String getComponentID()
	{
		return _props.getProperty("AA_ID", "AA");
	}

	public String getServerHost()
	{
		// AA_HOST wins when set. Otherwise the local host name is used, and "localhost" if that
		// lookup fails.
		String host = _props.getProperty("AA_HOST");
		if(host != null)
			return host;
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e)
		{
			return "localhost";
		}
	}

	public int getServerPortNumber()
	{
		// No default: if PORT_AA is missing or not a number, Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(_props.getProperty("PORT_AA"));
	}

	public List getValidQueueTypes()
	{
		ArrayList list = new ArrayList();
		// Entries are comma separated and trimmed, so "pmi, trap" gives pmi and trap.
		// StringTokenizer skips the empty entry between two adjacent commas.
		StringTokenizer st = new StringTokenizer(_props.getProperty("AA_VALID_QUEUE_TYPES", "method,pmi,availability,trap,memory,smf"), ",");
		while(st.hasMoreTokens())
			list.add(st.nextToken().trim());
		return list;
	}

	/**
	 * Returned as the raw string, not parsed into a boolean.
	 */
	public String getDataTrimmerEnabled()
	{
		return _props.getProperty("ENABLE_DATATRIMMER", "true");
	}
}
