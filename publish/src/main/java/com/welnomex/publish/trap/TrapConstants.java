/*
 * Holds the shared constants for trap definitions: one-character codes for condition kinds,
 * boundaries, schedules and actions, byte codes for measured quantities, dotted formula names,
 * counting periods, severities and event topic keys. Every field is a compile-time constant, so
 * Java inlines it into the classes that use it, and those classes must be recompiled when a value
 * changes.
 */
package com.welnomex.publish.trap;

public interface TrapConstants
{
	public static final String COPYRIGHT =
	"Licensed Materials - Property of Acme\n" +
    "5724-L62\n" +
	"\n\n(C) Copyright Acme Corp. 2005, 2006 All Rights Reserved.\n" +
	"\nUS Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n" +
    "@(#)63   1.8   itcam.ms/ppe.publish/java/com/welnomex/publish/trap/TrapConstants.java, itcam.ms-ppe.publish, itcam_wr_7101, 20100827_FP1IF1 7/12/06 14:13:59\n";
    
  /**
   * Condition codes share their letters with codes in other groups: 'T' is also the stack trace
   * action and 'S' is also the SNMP action. A code therefore only has meaning next to the field or
   * group it came from.
   */
  public static final char THRESHOLD_CONDITION = 'T';
  public static final char RESOURCE_CONDITION = 'R';
  public static final char SERVER_RESOURCE_CONDITION = 'S';
  
  /**
   * 'U' is also the undefined schedule code, and 'L' is also the log action code.
   */
  public static final char UPPER_BOUNDARY = 'U';
  public static final char LOWER_BOUNDARY = 'L';
  
  public static final char INFLIGHT_SCHEDULE = 'I';
  public static final char COMPLETION_SCHEDULE = 'C';
  public static final char UNDEFINED_SCHEDULE = 'U';
  
  /**
   * The metric codes run consecutively from 0 to 7 with no gaps.
   */
  public static final byte OCCURRENCE = 0;
  public static final byte CPU_TIME = 1;  
  public static final byte RESIDENT_TIME = 2;  
  public static final byte WAIT_TIME = 3;  
  public static final byte SQL_CALLS = 4;   
  public static final byte UNCAUGHT_EXCEPTIONS = 5;   
  public static final byte LOCK_ACQUISITION_TIME = 6;
  public static final byte MISBEHAVING_TXN = 7;

  public static final char LOG_ACTION = 'L';
  public static final char EMAIL_ACTION = 'E';
  public static final char SNMP_ACTION = 'S';    
  public static final char METHOD_TRACE_ACTION = 'M';    
  public static final char STACK_TRACE_ACTION = 'T';    
  public static final char THREAD_DUMP_ACTION = 'D';         
  /**
   * The two heap dump codes differ only in whether a garbage collection is requested before the
   * dump.
   */
  public static final char HEAP_DUMP_ACTION_NO_GC = 'H'; 
  public static final char HEAP_DUMP_ACTION_PERFORM_GC = 'G';                 

  public static final String AVAILABILITY_RESOURCE = "AVAILABLE";
  public static final String UNAVAILABILITY_RESOURCE = "UNAVAILABLE";

  /**
   * Formula names take the form source.metric, so the prefix groups them by origin, such as
   * connectionPoolModule, request, garbage, pmi or cpu.
   */
  public static final String ALLOC_CREATE_RATIO_FORMULA =
    "connectionPoolModule.allocCreateRatio";
  public static final String AVG_WAITERS_FORMULA =
    "connectionPoolModule.avgConcurrentWaiters";
  public static final String AVG_PCT_USED_FORMULA =
    "connectionPoolModule.avgPercentUsed";

  public static final String REQUEST_RATE_FORMULA =
    "request.requestRate";
  /**
   * 60000 milliseconds is a one-minute counting window; the error and GC rate periods use the same
   * value.
   */
  public static final long REQUEST_RATE_COUNT_PERIOD =
    60000l;

  public static final String ERROR_RATE_FORMULA =
    "request.errorRate";
  public static final long ERROR_RATE_COUNT_PERIOD =
    60000l;

  public static final String REQUEST_RESPONSE_TIME_FORMULA =
    "request.responseTime";
  public static final String AVG_REQUEST_RESPONSE_TIME_FORMULA =
    "request.avgResponseTime";

  public static final String GC_RATE_FORMULA =
    "garbage.gcRate";
  public static final long GC_RATE_COUNT_PERIOD =
    60000l;
  public static final String GC_COLLECTION_TIME_FORMULA =
    "garbage.collectionTime";
  public static final String GC_USED_OBJECTS_FORMULA =
    "garbage.usedObjects";
  public static final String GC_USED_OBJECT_SPACE_FORMULA =
    "garbage.usedObjectSpace";
  public static final String GC_TOTAL_OBJECT_SPACE_FORMULA =
    "garbage.totalObjectSpace";
  public static final String GC_PCT_HEAP_USED_FORMULA =
    "garbage.percentHeapUsed";
  public static final String GC_AVG_PCT_HEAP_USED_FORMULA =
    "garbage.avgPercentHeapUsed";
  public static final String PMI_PCT_HEAP_USED_FORMULA =
    "pmi.percentHeapUsed";

  public static final String AVG_PLATFORM_CPU_USAGE =
    "cpu.usage.avgPlatform";
  public static final String AVG_JVM_CPU_USAGE =
    "cpu.usage.avgJvm";
  /**
   * 300000 milliseconds is five times the one-minute periods above.
   */
  public static final long CPU_COUNT_PERIOD =
    300000; // 5 minutes by default

  /**
   * The property key is paired with a default of 20 values.
   */
  public static final String NUM_AVG_VALUES_PROP =
    "welnomex.trap.numAvgValues";
  public static final int NUM_AVG_VALUES_DEFAULT = 20;

  /**
   * Severities rise in steps of five, so the numeric order is low < medium < high.
   */
  public static final int SEVERITY_LOW = 5;
  public static final int SEVERITY_MEDIUM = 10;
  public static final int SEVERITY_HIGH = 15;

  public static final String GC_EVENT_TOPIC = "GARBAGE";
  public static final String MAX_HEAP_SIZE = "MAX_HEAP_SIZE";
  public static final String MIN_HEAP_SIZE = "MIN_HEAP_SIZE";
  public static final String PMI_HEAP_USED_TOPIC = "PMI_HEAP_USED_TOPIC";


}
