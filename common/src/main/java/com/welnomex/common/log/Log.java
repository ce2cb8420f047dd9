/*
 * Wraps a log4j Logger per class and formats each message as the key followed by its arguments,
 * with no lookup of message text. Every level method funnels into log, which checks that the level
 * is enabled before formatting, so disabled messages build no string. Passing FQCN makes log4j
 * report the caller of this class as the location. setLogLevelForPattern changes logger levels by
 * name prefix at runtime.
 */
package com.welnomex.common.log;

import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Keyed logging over log4j. No message bundle exists for the keys:
 * a line is the key followed by its arguments.
 */
public class Log {

  private static final String FQCN = Log.class.getName();

  private Logger logger;

  public Log(Class c) {
    logger = Logger.getLogger(c);
  }

  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  public void debugMessage(String text) {
    logger.debug(text);
  }

  public void debug(String key, String arg) {
    log(Level.DEBUG, key, new Object[] { arg }, null);
  }

  public void info(String key) {
    log(Level.INFO, key, null, null);
  }

  public void info(String key, String arg) {
    log(Level.INFO, key, new Object[] { arg }, null);
  }

  public void info(String key, Object[] args) {
    log(Level.INFO, key, args, null);
  }

  public void warn(String key) {
    log(Level.WARN, key, null, null);
  }

  public void warn(String key, String arg) {
    log(Level.WARN, key, new Object[] { arg }, null);
  }

  public void warn(String key, Object[] args) {
    log(Level.WARN, key, args, null);
  }

  public void warn(String key, Throwable t) {
    log(Level.WARN, key, null, t);
  }

  public void error(String key) {
    log(Level.ERROR, key, null, null);
  }

  public void error(String key, String arg) {
    log(Level.ERROR, key, new Object[] { arg }, null);
  }

  public void error(String key, Object[] args) {
    log(Level.ERROR, key, args, null);
  }

  public void error(String key, Throwable t) {
    log(Level.ERROR, key, null, t);
  }

  public void error(String key, Object[] args, Throwable t) {
    log(Level.ERROR, key, args, t);
  }

  /** The key, then a blank and the arguments joined by ", ". */
  public static String text(String key, Object[] args) {
    // With null or no arguments only the key is returned, with no trailing blank.
    if (args == null || args.length == 0) {
      return key;
    }
    // text("db.error", {"x", 3}) gives "db.error x, 3"; a null argument is printed as null.
    StringBuffer sb = new StringBuffer(key).append(' ');
    for (int i = 0; i < args.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(args[i]);
    }
    return sb.toString();
  }

  private void log(Level level, String key, Object[] args, Throwable t) {
    if (logger.isEnabledFor(level)) {
      logger.log(FQCN, level, text(key, args), t);
    }
  }

  /** Sets the level (10000 DEBUG, 20000 INFO, 30000 WARN) on every logger whose name starts with pattern. */
  public static void setLogLevelForPattern(String pattern, int level) {
    // log4j's toLevel(int) falls back to DEBUG for a number it does not recognise.
    Level l = Level.toLevel(level);
    // An empty pattern also sets the root logger, which getCurrentLoggers does not return; every
    // named logger matches as well, since every name starts with "".
    if ("".equals(pattern)) {
      Logger.getRootLogger().setLevel(l);
    }
    for (Enumeration e = LogManager.getCurrentLoggers(); e.hasMoreElements();) {
      Logger logger = (Logger) e.nextElement();
      // Only loggers that already exist are changed; loggers created afterwards keep their
      // configured level.
      if (logger.getName().startsWith(pattern)) {
        logger.setLevel(l);
      }
    }
  }
}
