/*
 * What a fired alert does with its log entry, plus its suppression time.
 */
package com.welnomex.publish.trap;

public interface IAction {
   public void doAction(AlertLogEntry logEntry);

   public void setSuppressionTime(int suppressionTime);
}
