/*
 * Per-trap alert settings: the action type, the number of hits that triggers an alert, the
 * suppression time in seconds and the email recipients.
 */
package com.welnomex.publish.trap;

public class AlertDescriptor {
   char actionType;
   /**
    * Defaults to 1, so a single hit triggers; the recipient array starts empty rather than null.
    */
   int alertCount = 1;
   int suppressionTime;
   EmailRecipient[] emailRecipients = new EmailRecipient[0];

   public char getActionType() { return actionType; }
   public int getAlertCount() { return alertCount; }
   public int getSuppressionTime() { return suppressionTime; }
   public void setSuppressionTime(int seconds) { suppressionTime = seconds; }
   public EmailRecipient[] getEmailRecipients() { return emailRecipients; }
}
