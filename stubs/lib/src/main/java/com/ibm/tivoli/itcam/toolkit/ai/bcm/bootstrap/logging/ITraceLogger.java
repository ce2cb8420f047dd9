// Stand-in for the trace logger interface of the outside data-collector toolkit.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

public interface ITraceLogger
{
	boolean isLogging(LogLevel level);
	void entry(LogLevel level, Object source, String method, Object param);
	void exit(LogLevel level, Object source, String method, Object result);
	void exception(LogLevel level, Object source, String method, Throwable t);
}
