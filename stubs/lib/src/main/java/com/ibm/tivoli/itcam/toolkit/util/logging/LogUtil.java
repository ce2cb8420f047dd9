// Stand-in for the trace logger factory of the outside data-collector toolkit, on log4j.
package com.ibm.tivoli.itcam.toolkit.util.logging;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;

public class LogUtil
{
	public static IExtendedLogger getTraceLogger(String component)
	{
		return com.ibm.tivoli.cyn.logging.util.LogUtil.getTraceLogger(component);
	}
}
