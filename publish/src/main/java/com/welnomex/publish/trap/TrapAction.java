/*
 * Gives trap actions a shared time-window suppression check and a log line that depends on a
 * configuration switch. Subclasses implement doAction and can call suppressionQualified and
 * logMessage from it.
 */
package com.welnomex.publish.trap;

import com.welnomex.publish.Configurator;

/**
 * Base of the trap actions: suppression of repeated runs and the optional TRAPS log line.
 */
public abstract class TrapAction implements IAction {
   private int mSuppressionTime;
   private long mLastRun;

   public abstract void doAction(AlertLogEntry logEntry);

   public void setSuppressionTime(int seconds) {
      mSuppressionTime = seconds;
   }

   public boolean isSuppressionEnabled() {
      return mSuppressionTime > 0;
   }

   /**
    * Returns true while a call falls inside the window that started at the last unsuppressed run,
    * and only a false result moves mLastRun. Example: with 30 seconds and a last run at 0 ms, a
    * call at 20000 ms is suppressed and a call at 31000 ms runs.
    */
   protected synchronized boolean suppressionQualified() {
      long now = System.currentTimeMillis();
      if (isSuppressionEnabled() && (now - mLastRun) < mSuppressionTime * 1000L) {
         return true;
      }
      mLastRun = now;
      return false;
   }

   protected void logMessage(AlertLogEntry logEntry) {
      if (Configurator.getInstance().getPropertyBoolean(Configurator.ENABLE_TRAP_LOGGING, Configurator.ENABLE_TRAP_LOGGING_DEFAULT)) {
         LogAction.getLogger().info(new LogAction().createLogMessage(logEntry));
      }
   }
}
