// Stand-in for the trace logger factory of the outside data-collector toolkit, on log4j.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

import com.ibm.tivoli.cyn.logging.util.LogUtil;

public class ProxyLogger
{
	public static ITraceLogger getTraceLogger(String name)
	{
		return (ITraceLogger) LogUtil.getTraceLogger(name);
	}

	public static ITraceLogger getTraceLogger(String name, ITraceLoggerInitNotifyRecipient recipient)
	{
		ITraceLogger logger = getTraceLogger(name);
		recipient.notifyTraceLoggerInitialized(logger);
		return logger;
	}
}
