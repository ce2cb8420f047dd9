// Stand-in for the trace level class of the outside data-collector toolkit, mapped to log4j levels.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

import org.apache.log4j.Level;

public class LogLevel
{
	public static final LogLevel DEBUG_MAX = new LogLevel(Level.TRACE);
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
