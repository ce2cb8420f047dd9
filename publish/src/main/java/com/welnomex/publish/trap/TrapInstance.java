/*
 * Listens on a probe's event bus for one trap. It keeps only the context events that match its
 * nested request type, method name, SQL text or request name, and forwards those to a TrapWitness.
 * activate must run after the instance and definition ids are set, because it copies them into the
 * witness when it creates it. Before activate, onEvent drops everything because mWitness is null.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.EventBus;
import com.welnomex.eventbus.EventListener;
import com.welnomex.eventbus.SystemEvent;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.publish.psConstants;

import java.util.HashMap;

/**
 * One active trap on a probe bus: filters the probe events by the trap's request, method and SQL
 * match and hands the ones that pass to its TrapWitness.
 */
public class TrapInstance implements EventListener {
   private EventBus mBus;
   private String mTrapName;
   private String mProbeId;
   private String mRequestName;
   private String mMethodName;
   private String mSqlMatch;
   private TrapCondition mCondition;
   private TrapWitness mWitness;
   private String mTrapInstanceId;
   private String mTrapDefnId;
   private TrapDescriptor mTrapDesc;
   /**
    * Maps each execution context to the name of its top-level request, from entry to exit. This
    * lets method events deeper in the stack be matched against the request they run inside.
    */
   private HashMap mCurrentRequests = new HashMap();

   public TrapInstance(EventBus bus, String trapName, String probeId, String requestName, String methodName, TrapCondition cond) {
      mBus = bus;
      mTrapName = trapName;
      mProbeId = probeId;
      mRequestName = requestName;
      mMethodName = methodName;
      mCondition = cond;
   }

   public void setTrapInstanceId(String id) {
      mTrapInstanceId = id;
   }

   public void setTrapDefnId(String id) {
      mTrapDefnId = id;
   }

   public void setTrapDescriptor(TrapDescriptor desc) {
      mTrapDesc = desc;
   }

   public void setSqlMatch(String sqlMatch) {
      mSqlMatch = sqlMatch;
   }

   public synchronized void activate() {
      // Builds a new witness on each activation. Ids changed through the setters after this point
      // do not reach it.
      mWitness = new TrapWitness(mBus, mTrapName, null, mCondition);
      mWitness.setTrapInstanceId(mTrapInstanceId);
      mWitness.setTrapDefnId(mTrapDefnId);
      mBus.subscribe(this);
   }

   public void deactivate() {
      mBus.unsubscribe(this);
   }

   public String getEventTopic() {
      return null;
   }

   public synchronized void onEvent(SystemEvent event) {
      if (!(event instanceof ContextEvent) || mWitness == null || mCondition == null)
         return;
      ContextEvent ce = (ContextEvent) event;
      // Server resource conditions get every context event, with no topic or name filter.
      if (mCondition instanceof ServerResourceCondition) {
         mWitness.onEvent(ce);
         return;
      }
      if (!"METHOD".equals(ce.getTopic()))
         return;
      RequestLevelRecord rlr = ce.getRequestRecord();
      // Stack depth 1 marks the outermost request. Its entry stores the request name before
      // matching, and its exit removes the name only after matching, so the exit event can still
      // be checked against it.
      boolean topLevel = rlr != null && rlr.getStackDepth() == 1;
      if (topLevel && ce.isEntry())
         mCurrentRequests.put(ce.getExecutionContext(), rlr.getRequestName());

      int nestedType = -1;
      String sqlMatch = mSqlMatch;
      if (mCondition instanceof InflightCondition) {
         nestedType = ((InflightCondition) mCondition).getNestedRequestType();
      } else if (mCondition instanceof ThresholdTrapCondition) {
         ThresholdTrapCondition threshold = (ThresholdTrapCondition) mCondition;
         nestedType = threshold.getNestedRequestType();
         if (sqlMatch == null)
            sqlMatch = threshold.getSqlMatch();
      }

      boolean pass;
      // The checks run in order and the first one that applies decides: nested request type, then
      // method name, then SQL text, then request name, otherwise top-level only. Example: with
      // method "doPost" and request "/checkout", a doPost event passes only when it carries no
      // request record and the current top-level request on its context is "/checkout".
      if (nestedType != -1 && rlr != null && rlr.getRequestType() == nestedType) {
         pass = true;
      } else if (mMethodName != null) {
         pass = rlr == null && mMethodName.equals(ce.getName())
               && (mRequestName == null || mRequestName.equals(mCurrentRequests.get(ce.getExecutionContext())));
      } else if (sqlMatch != null) {
         // SQL matching applies only to JDBC requests or request type 21, and tests for the match
         // text as a substring of the record's URL.
         pass = rlr != null && (rlr.getRequestType() == psConstants.REQUEST_TYPE_JDBC || rlr.getRequestType() == 21)
               && rlr.getURL() != null && rlr.getURL().indexOf(sqlMatch) >= 0;
      } else if (mRequestName != null) {
         pass = rlr != null && mRequestName.equals(ce.getName());
      } else {
         pass = topLevel;
      }
      if (topLevel && !ce.isEntry())
         mCurrentRequests.remove(ce.getExecutionContext());
      if (pass)
         mWitness.onEvent(ce);
   }
}
