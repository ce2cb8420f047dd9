/*
 * Evaluates one application metric for each event it receives. Count metrics keep a timestamp for
 * each qualifying event and compare the number from the last minute with the threshold. Time
 * metrics push entry records on a stack per execution context; at an exit they pop the latest
 * entry and compute the time between the two. On a hit, the value and a content string are stored
 * for the getters: the request URL for two request types, otherwise the event name.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.SystemEvent;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.publish.psConstants;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * An application threshold on METHOD events: occurrences, SQL calls and errors per minute, or the
 * CPU, resident, wait or lock time of a request or method measured from its entry to its exit.
 */
public class ThresholdTrapCondition implements TrapCondition {
   private byte mMetricType;
   private double mThreshold;
   private char mUpperLower;
   private ConditionDesc mDescriptor;
   private String mSqlMatch;
   /**
    * Starts at -1; lock acquisition time counts only request events whose id equals this value.
    */
   private int mNestedRequestType = -1;
   /**
    * Event times in milliseconds for the count metrics, oldest first, shared across all contexts.
    */
   private LinkedList mTimes = new LinkedList();
   /**
    * Maps execution context to a stack of entry records; a stack is removed once emptied, so
    * finished contexts do not pile up.
    */
   private HashMap mEntryStacks = new HashMap();
   private double mValue;
   private String mContent;

   public ThresholdTrapCondition(byte metricType, double threshold, char upperLower) {
      mMetricType = metricType;
      mThreshold = threshold;
      mUpperLower = upperLower;
   }

   public synchronized boolean satisfiesCondition(SystemEvent event) {
      if (!(event instanceof ContextEvent))
         return false;
      ContextEvent ce = (ContextEvent) event;
      Object record = ce.getContextObject();
      double value;
      switch (mMetricType) {
         case TrapConstants.OCCURRENCE:
         case TrapConstants.SQL_CALLS:
         case TrapConstants.UNCAUGHT_EXCEPTIONS:
            // Uncaught exceptions count error events, while occurrences and SQL calls count entry
            // events; e.g. events at 0 s, 30 s and 70 s leave two in the window at 70 s.
            if ((mMetricType == TrapConstants.UNCAUGHT_EXCEPTIONS) ? !ce.isError() : !ce.isEntry())
               return false;
            long now = System.currentTimeMillis();
            mTimes.addLast(new Long(now));
            // The newest timestamp equals now, so the loop stops before the list is empty.
            while (((Long) mTimes.getFirst()).longValue() < now - 60000l)
               mTimes.removeFirst();
            value = mTimes.size();
            break;
         case TrapConstants.CPU_TIME:
         case TrapConstants.RESIDENT_TIME:
         case TrapConstants.WAIT_TIME:
         case TrapConstants.LOCK_ACQUISITION_TIME:
            // Lock acquisition time looks only at request events of the nested request type; all
            // other events skip both entry and exit handling.
            if (mMetricType == TrapConstants.LOCK_ACQUISITION_TIME && !(ce.isRequest() && ce.getId() == mNestedRequestType))
               return false;
            LinkedList stack = (LinkedList) mEntryStacks.get(ce.getExecutionContext());
            if (ce.isEntry()) {
               if (stack == null) {
                  stack = new LinkedList();
                  mEntryStacks.put(ce.getExecutionContext(), stack);
               }
               // Nested entries stack up, so an exit always pairs with the latest open entry on
               // the same context.
               stack.addLast(record);
               return false;
            }
            // An exit with no open entry, or an event that is neither entry nor exit, is ignored.
            if (!ce.isExit() || stack == null)
               return false;
            Object start = stack.removeLast();
            if (stack.isEmpty())
               mEntryStacks.remove(ce.getExecutionContext());
            // The wall difference is divided by 1000 and the CPU difference by 1,000,000, and wait
            // is wall minus CPU; e.g. wall clocks 5,000 apart and CPU clocks 2,000,000 apart give
            // resident 5, CPU 2 and wait 3.
            double wallMs = (getWallClock(record) - getWallClock(start)) / 1000.0;
            double cpuMs = (getCpuClock(record) - getCpuClock(start)) / 1000000.0;
            value = (mMetricType == TrapConstants.CPU_TIME) ? cpuMs : (mMetricType == TrapConstants.WAIT_TIME) ? wallMs - cpuMs : wallMs;
            break;
         default:
            return false;
      }
      // Strictly below the threshold for the lower boundary, strictly above it otherwise.
      boolean satisfied = (mUpperLower == TrapConstants.LOWER_BOUNDARY) ? value < mThreshold : value > mThreshold;
      if (satisfied) {
         mValue = value;
         RequestLevelRecord rlr = ce.getRequestRecord();
         // JDBC requests and type 21 requests report their URL; everything else reports the event
         // name, which for method events is the name PsGateway looked up.
         mContent = (rlr != null && (rlr.getRequestType() == psConstants.REQUEST_TYPE_JDBC || rlr.getRequestType() == 21)) ? rlr.getURL() : ce.getName();
      }
      return satisfied;
   }

   /**
    * A request gives its wall clock in microseconds; any other record is cast to MethodRecord.
    */
   private static long getWallClock(Object record) {
      if (record instanceof RequestLevelRecord)
         return ((RequestLevelRecord) record).getWallClockInMicroSecond();
      return ((MethodRecord) record).getElapsedClock();
   }

   private static long getCpuClock(Object record) {
      if (record instanceof RequestLevelRecord)
         return ((RequestLevelRecord) record).getCpuClock();
      return ((MethodRecord) record).getElapsedCpu();
   }

   public String getDescription() {
      return "Application";
   }

   public ConditionDesc getDescriptor() {
      return mDescriptor;
   }

   void setDescriptor(ConditionDesc desc) {
      mDescriptor = desc;
   }

   public void setSqlMatch(String sqlMatch) {
      mSqlMatch = sqlMatch;
   }

   String getSqlMatch() {
      return mSqlMatch;
   }

   public void setNestedRequestType(int type) {
      mNestedRequestType = type;
   }

   int getNestedRequestType() {
      return mNestedRequestType;
   }

   public String getSatisfyingContent() {
      return mContent;
   }

   public double getSatisfyingValue() {
      return mValue;
   }
}
