/*
 * Holds one trap condition's settings; package code fills the fields, and everything else reads
 * them through the getters. By default it is a threshold condition on the completion schedule with
 * an upper boundary; metricType starts at 0 and the strings at null.
 */
package com.welnomex.publish.trap;

public class ConditionDesc {
   char conditionType = TrapConstants.THRESHOLD_CONDITION;
   char schedule = TrapConstants.COMPLETION_SCHEDULE;
   byte metricType;
   double threshold;
   char upperLowerBound = TrapConstants.UPPER_BOUNDARY;
   String requestName;
   String fullMethodName;
   String sqlMatch;
   String serverResource;

   public char getConditionType() { return conditionType; }
   public char getSchedule() { return schedule; }
   public byte getMetricType() { return metricType; }
   public double getThreshold() { return threshold; }
   public char getUpperLowerBound() { return upperLowerBound; }
   public String getRequestName() { return requestName; }
   public String getFullMethodName() { return fullMethodName; }
   public String getSqlMatch() { return sqlMatch; }
   public String getServerResource() { return serverResource; }
}
