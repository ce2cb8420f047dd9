/*
 * Data carrier for one alert. The fields are package-private, so AlertListener fills them directly
 * and ArchiveQueueHandle reads them to build its map, while code outside the package sees only the
 * getters. suppressed is the only field with a public setter, so actions can mark an entry after
 * it is built.
 */
package com.welnomex.publish.trap;

import com.welnomex.model.ExecutionContext;

import java.util.Date;

/**
 * One firing of a trap, filled by AlertListener and handed to the actions.
 */
public class AlertLogEntry {
   String trapName;
   Date trapDate;
   String appServer;
   byte platformType;
   String probeId;
   String groupId;
   String trapInstanceId;
   String trapDefnId;
   String request;
   String method;
   String sqlMatch;
   String resource;
   String trapCondition;
   String offendingContent;
   /**
    * Stays 0 unless the event carried a trap condition.
    */
   double offendingValue;
   double threshold;
   /**
    * MIN or MAX when a condition descriptor was found, otherwise null.
    */
   String maxMin;
   /**
    * The hit count at the moment of firing, taken before the listener resets it.
    */
   int numberOfHits;
   int severity;
   ExecutionContext executionContext;
   boolean suppressed;

   public String getTrapName() { return trapName; }
   public Date getTrapDate() { return trapDate; }
   public String getAppServer() { return appServer; }
   public byte getPlatformType() { return platformType; }
   public String getProbeId() { return probeId; }
   public String getGroupId() { return groupId; }
   public String getTrapInstanceId() { return trapInstanceId; }
   public String getTrapDefnId() { return trapDefnId; }
   public String getRequest() { return request; }
   public String getMethod() { return method; }
   public String getSqlMatch() { return sqlMatch; }
   public String getResource() { return resource; }
   public String getTrapCondition() { return trapCondition; }
   public String getOffendingContent() { return offendingContent; }
   public double getOffendingValue() { return offendingValue; }
   public double getThreshold() { return threshold; }
   public String getMaxMin() { return maxMin; }
   public int getNumberOfHits() { return numberOfHits; }
   public int getSeverity() { return severity; }
   public ExecutionContext getExecutionContext() { return executionContext; }
   public boolean isSuppressed() { return suppressed; }
   public void setSuppressed(boolean b) { suppressed = b; }
}
