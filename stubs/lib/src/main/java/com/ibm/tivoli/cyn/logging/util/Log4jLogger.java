// Stand-in for the message and trace logger of the outside logging toolkit, on log4j.
package com.ibm.tivoli.cyn.logging.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

class Log4jLogger implements IExtendedLogger, ITraceLogger
{
	private static final String FQCN = Log4jLogger.class.getName();
	private static final Object NONE = new Object();

	private final Logger logger;
	String bundleName;
	private ResourceBundle bundle;
	private boolean bundleMissing;

	Log4jLogger(String name)
	{
		logger = Logger.getLogger(name);
	}

	public boolean isLogging(LogLevel level)
	{
		return logger.isEnabledFor(level.getLevel());
	}

	public void entry(LogLevel level, Object source, String method)
	{
		line(level.getLevel(), source, method, "ENTRY", NONE, null);
	}

	public void entry(LogLevel level, Object source, String method, Object param)
	{
		line(level.getLevel(), source, method, "ENTRY", param, null);
	}

	public void exit(LogLevel level, Object source, String method)
	{
		line(level.getLevel(), source, method, "EXIT", NONE, null);
	}

	public void exit(LogLevel level, Object source, String method, Object result)
	{
		line(level.getLevel(), source, method, "EXIT", result, null);
	}

	public void exception(LogLevel level, Object source, String method, Throwable t)
	{
		line(level.getLevel(), source, method, null, NONE, t);
	}

	public void log(LogLevel level, Object source, String method, String text)
	{
		line(level.getLevel(), source, method, text, NONE, null);
	}

	public void message(LogLevel level, Object source, String method, String key)
	{
		message(level.getLevel(), key, null);
	}

	public void message(LogLevel level, Object source, String method, String key, Object arg0)
	{
		message(level.getLevel(), key, new Object[] { arg0 });
	}

	public void message(LogLevel level, Object source, String method, String key, Object arg0, Object arg1)
	{
		message(level.getLevel(), key, new Object[] { arg0, arg1 });
	}

	public void message(LogLevel level, Object source, String method, String key, Object[] args)
	{
		message(level.getLevel(), key, args);
	}

	public boolean isLogging(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel level)
	{
		return logger.isEnabledFor(level.getLevel());
	}

	public void entry(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel level, Object source, String method, Object param)
	{
		line(level.getLevel(), source, method, "ENTRY", param, null);
	}

	public void exit(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel level, Object source, String method, Object result)
	{
		line(level.getLevel(), source, method, "EXIT", result, null);
	}

	public void exception(com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel level, Object source, String method, Throwable t)
	{
		line(level.getLevel(), source, method, null, NONE, t);
	}

	private void line(Level level, Object source, String method, String what, Object value, Throwable t)
	{
		if (!logger.isEnabledFor(level))
			return;
		String name = source instanceof String ? (String) source
				: source instanceof Class ? ((Class) source).getName()
				: source == null ? "null" : source.getClass().getName();
		StringBuffer sb = new StringBuffer(name).append(' ').append(method);
		if (what != null)
			sb.append(' ').append(what);
		if (value != NONE)
			sb.append(' ').append(value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
		logger.log(FQCN, level, sb.toString(), t);
	}

	private void message(Level level, String key, Object[] args)
	{
		if (!logger.isEnabledFor(level))
			return;
		String text = null;
		ResourceBundle b = bundle();
		if (b != null)
		{
			try
			{
				text = b.getString(key);
			}
			catch (MissingResourceException e)
			{
			}
		}
		if (text != null && args != null)
			text = MessageFormat.format(text, args);
		else if (text == null && args != null)
		{
			StringBuffer sb = new StringBuffer(key).append(' ');
			for (int i = 0; i < args.length; i++)
				sb.append(i > 0 ? ", " : "").append(args[i]);
			text = sb.toString();
		}
		else if (text == null)
			text = key;
		logger.log(FQCN, level, text, null);
	}

	private synchronized ResourceBundle bundle()
	{
		if (bundle == null && !bundleMissing && bundleName != null)
		{
			try
			{
				bundle = ResourceBundle.getBundle(bundleName);
			}
			catch (MissingResourceException e)
			{
				bundleMissing = true;
			}
		}
		return bundle;
	}
}
