package com.welnomex.publish.trap;

public class ConditionDesc {
   char conditionType = 'T';
   char schedule = 'C';
   byte metricType;
   double threshold;
   char upperLowerBound = 'U';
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
