// Stand-in for the logger factory of the outside logging toolkit, on log4j.
package com.ibm.tivoli.cyn.logging.util;

import java.util.Hashtable;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;

public class LogUtil
{
	private static final Hashtable loggers = new Hashtable();

	public static synchronized IExtendedLogger getMessageLogger(String component, String bundleName)
	{
		Log4jLogger logger = (Log4jLogger) getTraceLogger(component);
		if (logger.bundleName == null)
			logger.bundleName = bundleName;
		return logger;
	}

	public static synchronized IExtendedLogger getTraceLogger(String component)
	{
		Log4jLogger logger = (Log4jLogger) loggers.get(component);
		if (logger == null)
		{
			logger = new Log4jLogger(component);
			loggers.put(component, logger);
		}
		return logger;
	}
}
