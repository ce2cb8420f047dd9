// Stand-in for the log level class of the outside logging toolkit, mapped to log4j levels.
package com.ibm.tivoli.logging.jflt;

import org.apache.log4j.Level;

public class LogLevel
{
	public static final LogLevel DEBUG_MAX = new LogLevel(Level.TRACE);
	public static final LogLevel DEBUG_MID = new LogLevel(Level.DEBUG);
	public static final LogLevel DEBUG_MIN = new LogLevel(Level.DEBUG);
	public static final LogLevel INFO = new LogLevel(Level.INFO);
	public static final LogLevel WARN = new LogLevel(Level.WARN);
	public static final LogLevel ERROR = new LogLevel(Level.ERROR);

	private final Level level;

	private LogLevel(Level level)
	{
		this.level = level;
	}

	public Level getLevel()
	{
		return level;
	}
}
