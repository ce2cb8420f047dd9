/*
 * Counts the TrapEvents that reach this listener on the probe's bus. When the count reaches the
 * alert count, it builds an AlertLogEntry and passes it to the IAction. The setters for probe,
 * server, platform, group and descriptors must run before events arrive, since createEntry reads
 * those fields when the alert fires. Counting and entry building happen under the listener's lock,
 * while the action runs outside it, so a slow action does not hold up counting.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.EventBus;
import com.welnomex.eventbus.EventListener;
import com.welnomex.eventbus.SystemEvent;

import java.util.Date;

/**
 * Counts the TrapEvents of one trap and runs its action with a new AlertLogEntry each time the
 * alert count is reached, at most maxActions times (0 = no limit).
 */
public class AlertListener implements EventListener {
   /**
    * Indexed by the condition's metric type in createEntry; a type outside 0 to 7 leaves the
    * resource unset.
    */
   private static final String[] METRIC_NAMES = {"OCCURRENCE", "CPU_TIME", "RESIDENT_TIME", "WAIT_TIME",
         "SQL_CALLS", "UNCAUGHT_EXCEPTIONS", "LOCK_ACQUISITION", "MISBEHAVING_TXN"};

   private EventBus mBus;
   private String mTrapName;
   private int mAlertCount;
   private IAction mAction;
   private String mProbeId;
   private String mServerName;
   private byte mPlatformType;
   private String mGroupId;
   private TrapDescriptor mTrapDesc;
   private AlertDescriptor mAlertDesc;
   private int mMaxActions;
   /**
    * Hits since the last firing; set back to zero each time the alert fires.
    */
   private int mHits;
   /**
    * Firings so far, compared with mMaxActions and never reset.
    */
   private int mActions;

   public AlertListener(EventBus bus, String trapName, int alertCount, IAction action) {
      mBus = bus;
      mTrapName = trapName;
      // An alert count below 1 becomes 1, so every event fires.
      mAlertCount = (alertCount < 1) ? 1 : alertCount;
      mAction = action;
   }

   public void setProbeId(String probeId) {
      mProbeId = probeId;
   }

   public void setServerName(String serverName) {
      mServerName = serverName;
   }

   public void setPlatformType(byte platformType) {
      mPlatformType = platformType;
   }

   public void setTrapDescriptor(TrapDescriptor desc) {
      mTrapDesc = desc;
   }

   public void setAlertDescriptor(AlertDescriptor desc) {
      mAlertDesc = desc;
   }

   public void setGroupId(String groupId) {
      mGroupId = groupId;
   }

   public void setMaxActions(int maxActions) {
      mMaxActions = maxActions;
   }

   public void activate() {
      mBus.subscribe(this);
   }

   public void deactivate() {
      mBus.unsubscribe(this);
   }

   /**
    * The trap name serves as the topic this listener subscribes under.
    */
   public String getEventTopic() {
      return mTrapName;
   }

   public void onEvent(SystemEvent event) {
      if (!(event instanceof TrapEvent))
         return;
      AlertLogEntry entry;
      synchronized (this) {
         // Checked before counting, so once the cap is reached, hits stop accumulating.
         if (mMaxActions > 0 && mActions >= mMaxActions)
            return;
         mHits++;
         // E.g. with alert count 3, the first two events return here and the third builds an
         // entry.
         if (mHits < mAlertCount)
            return;
         // The entry is built before mHits is reset, so numberOfHits records the count that fired,
         // which equals the alert count.
         entry = createEntry((TrapEvent) event);
         mHits = 0;
         mActions++;
      }
      // Runs outside the lock, so two firings on different threads can reach the action at the
      // same time.
      mAction.doAction(entry);
   }

   private AlertLogEntry createEntry(TrapEvent event) {
      AlertLogEntry entry = new AlertLogEntry();
      entry.trapName = mTrapName;
      entry.trapDate = new Date();
      // Falls back to the probe id when no server name was set.
      entry.appServer = (mServerName != null) ? mServerName : mProbeId;
      entry.platformType = mPlatformType;
      entry.probeId = mProbeId;
      entry.groupId = mGroupId;
      entry.numberOfHits = mHits;
      entry.trapInstanceId = event.getTrapInstanceId();
      entry.trapDefnId = event.getTrapDefnId();
      // Condition data comes first from the trap descriptor; the event's condition descriptor
      // replaces it when present.
      ConditionDesc cond = null;
      if (mTrapDesc != null) {
         // Ids carried by the event win; the descriptor only fills ids the event left null.
         if (entry.trapInstanceId == null)
            entry.trapInstanceId = mTrapDesc.getTrapId();
         if (entry.trapDefnId == null)
            entry.trapDefnId = mTrapDesc.getTrapDefnId();
         entry.severity = mTrapDesc.getSeverity();
         cond = mTrapDesc.getCondition();
      }
      TrapCondition trapCond = event.getTrapCondition();
      if (trapCond != null) {
         if (trapCond.getDescriptor() != null)
            cond = trapCond.getDescriptor();
         entry.trapCondition = trapCond.getDescription();
         entry.offendingContent = trapCond.getSatisfyingContent();
         entry.offendingValue = trapCond.getSatisfyingValue();
      }
      if (cond != null) {
         entry.request = cond.getRequestName();
         entry.method = cond.getFullMethodName();
         entry.sqlMatch = cond.getSqlMatch();
         entry.threshold = cond.getThreshold();
         // Any bound other than the lower boundary, including the default, reports MAX.
         entry.maxMin = (cond.getUpperLowerBound() == TrapConstants.LOWER_BOUNDARY) ? "MIN" : "MAX";
         // A server resource condition names its resource directly; other conditions map their
         // metric type through METRIC_NAMES.
         if (cond.getConditionType() == TrapConstants.SERVER_RESOURCE_CONDITION) {
            entry.resource = cond.getServerResource();
         } else if (cond.getMetricType() >= 0 && cond.getMetricType() < METRIC_NAMES.length) {
            entry.resource = METRIC_NAMES[cond.getMetricType()];
            // Only resident time and lock acquisition time get the _INFLIGHT suffix, and only
            // under the in-flight schedule.
            if (cond.getSchedule() == TrapConstants.INFLIGHT_SCHEDULE
                  && (cond.getMetricType() == TrapConstants.RESIDENT_TIME || cond.getMetricType() == TrapConstants.LOCK_ACQUISITION_TIME))
               entry.resource += "_INFLIGHT";
         }
      }
      // The execution context is copied only when the trap value is a ContextEvent; otherwise it
      // stays null.
      if (event.getTrapValue() instanceof ContextEvent)
         entry.executionContext = ((ContextEvent) event.getTrapValue()).getExecutionContext();
      return entry;
   }
}
