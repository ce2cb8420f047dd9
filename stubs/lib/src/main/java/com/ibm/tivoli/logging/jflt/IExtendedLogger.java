// Stand-in for the message/trace logger interface of the outside logging toolkit.
package com.ibm.tivoli.logging.jflt;

public interface IExtendedLogger
{
	boolean isLogging(LogLevel level);
	void entry(LogLevel level, Object source, String method);
	void entry(LogLevel level, Object source, String method, Object param);
	void exit(LogLevel level, Object source, String method);
	void exit(LogLevel level, Object source, String method, Object result);
	void exception(LogLevel level, Object source, String method, Throwable t);
	void log(LogLevel level, Object source, String method, String text);
	void message(LogLevel level, Object source, String method, String key);
	void message(LogLevel level, Object source, String method, String key, Object arg0);
	void message(LogLevel level, Object source, String method, String key, Object arg0, Object arg1);
	void message(LogLevel level, Object source, String method, String key, Object[] args);
}
