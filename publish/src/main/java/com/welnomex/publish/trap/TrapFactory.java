/*
 * Builds the runtime objects for traps from their descriptors: trap instances bound to a probe's
 * event bus, the conditions they test, the actions alerts run and the listeners that carry those
 * actions. The descriptor overload of createTrapInstance calls the probe, name and condition
 * overload. That overload gets its condition from createTrapCondition and its bus from
 * getEventBusForProbe. createAlertListener likewise combines createAction with the same bus
 * lookup. One shared instance is handed out by getInstance, and each call works only from its
 * arguments.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.eventbus.EventBus;
import com.welnomex.eventbus.EventBusFactory;
import com.welnomex.publish.BasePsVisitor;

public class TrapFactory implements TrapConstants {
   public final static String COPYRIGHT =
         "Licensed Materials - Property of Example Corp\n5724-L62\n\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)68   1.3   ppe.publish/src/java/com/welnomex/publish/trap/TrapFactory.java, am_ppe.publish, claret 12/30/04 20:40:07\n";

   private static Log cLog = new Log(TrapFactory.class);

   /**
    * Stays null until the first getInstance call creates the shared factory.
    */
   private static TrapFactory cTrapFactory = null;

   /* Creates a trap instance that carries the descriptor's trap id, definition id
    * and the descriptor itself.
    */
   public TrapInstance createTrapInstance(TrapDescriptor trapDesc) {
      // The descriptor's probe id picks the event bus. The trap id, definition id and descriptor
      // are set after construction because the three-argument overload does not take them.
      TrapInstance trapInst = createTrapInstance(trapDesc.getProbeId(), trapDesc.getTrapName(), trapDesc.getCondition());
      trapInst.setTrapInstanceId(trapDesc.getTrapId());
      trapInst.setTrapDefnId(trapDesc.getTrapDefnId());
      trapInst.setTrapDescriptor(trapDesc);
      return trapInst;
   }

   /**
    * condDesc must not be null, because its request name, method name, SQL match and metric type
    * are read without a check.
    */
   public TrapInstance createTrapInstance(String probeId, String trapInstanceName, ConditionDesc condDesc) {
      EventBus bus = getEventBusForProbe(probeId);

      TrapCondition trapCond = createTrapCondition(condDesc);
      // Only an in-flight condition is given the trap name; other condition types are used as
      // built.
      if (trapCond instanceof InflightCondition) {
         ((InflightCondition) trapCond).setTrapName(trapInstanceName);
      }

      // Treat null, '*' or blank request names as unset.
      String requestName = condDesc.getRequestName();
      // A wildcard or blank name becomes null, e.g. "*" and "   " both end up null, so
      // TrapInstance receives null instead of the wildcard.
      if ((requestName == null) || requestName.equals("*") || (requestName.trim().length() == 0)) {
         requestName = null;
      }

      // Same as above, but w/ fullMethod names
      String methodName = condDesc.getFullMethodName();
      if ((methodName == null) || methodName.equals("*") || (methodName.trim().length() == 0)) {
         methodName = null;
      }

      TrapInstance trapInstance = new TrapInstance(bus, trapInstanceName, probeId, requestName, methodName, trapCond);
      // The SQL pattern goes on the instance only for metrics other than OCCURRENCE. For
      // OCCURRENCE with a non-empty pattern under a threshold condition, createTrapCondition has
      // already placed the pattern on an SQL_CALLS condition.
      if ((condDesc.getSqlMatch() != null) && (condDesc.getMetricType() != OCCURRENCE)) {
         trapInstance.setSqlMatch(condDesc.getSqlMatch());
      }
      return trapInstance;
   }
   
   /**
    * The bus comes from the shared EventBusFactory, keyed by probe id. It is logged and returned
    * as found, with no null check.
    */
   public EventBus getEventBusForProbe(String probeId) {
      EventBus bus = EventBusFactory.getInstance().getEventBusForSpace(probeId);
      cLog.debugMessage(" Getting Event Bus for probe " + probeId + " bus = " + bus);
      return bus;
   }

   /**
    * A zero suppression time leaves the action's own setting untouched. Server name and platform
    * type are filled only when a visitor is registered for the probe id, and a null probe id skips
    * that lookup.
    */
   public AlertListener createAlertListener(String probeId, String instanceName, AlertDescriptor alertDesc) {
      IAction action = createAction(alertDesc);
      if (alertDesc.getSuppressionTime() != 0) {
         action.setSuppressionTime(alertDesc.getSuppressionTime());
      }
      EventBus bus = getEventBusForProbe(probeId);
      AlertListener listener = new AlertListener(bus, instanceName, alertDesc.getAlertCount(), action);
      listener.setProbeId(probeId);
      
      if (probeId != null) {
         BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(probeId);
         if (visitor != null) {
            listener.setServerName(visitor.getServerName());
            listener.setPlatformType(visitor.getWasName().getPlatformType());
         }
      }
     
      return listener;
   }

   /**
    * Picks the condition class from the condition type and metric. Any condition type other than
    * threshold or server resource yields null.
    */
   public TrapCondition createTrapCondition(ConditionDesc condDesc) {
      switch (condDesc.getConditionType()) {
         case THRESHOLD_CONDITION:
            // An in-flight schedule with a resident time or lock acquisition time metric yields an
            // InflightCondition, with the threshold cast to long.
            if ((condDesc.getSchedule() == INFLIGHT_SCHEDULE)
                  && (condDesc.getConditionType() == THRESHOLD_CONDITION)
                  && ((condDesc.getMetricType() == RESIDENT_TIME) || (condDesc.getMetricType() == LOCK_ACQUISITION_TIME))) {
               InflightCondition inflight = new InflightCondition((long) condDesc.getThreshold());
               inflight.setDescriptor(condDesc);
               if (condDesc.getMetricType() == LOCK_ACQUISITION_TIME) {
                  // Lock acquisition time sets nested request type 43, the same value the plain
                  // threshold branch sets below.
                  inflight.setNestedRequestType(43);
               }
               return inflight;
            }
            // Occurrence counts with a non-empty SQL pattern are measured as SQL_CALLS rather than
            // the descriptor's own metric, and the pattern travels on the condition.
            if ((condDesc.getMetricType() == OCCURRENCE) && (condDesc.getSqlMatch() != null) && (condDesc.getSqlMatch().length() > 0)) {
               ThresholdTrapCondition sqlCallCond = new ThresholdTrapCondition(SQL_CALLS, condDesc.getThreshold(),
                     condDesc.getUpperLowerBound());
               sqlCallCond.setDescriptor(condDesc);
               sqlCallCond.setSqlMatch(condDesc.getSqlMatch());
                 
               return sqlCallCond;
            }

            // Every remaining threshold case uses the descriptor's metric directly.
            ThresholdTrapCondition threshCond = new ThresholdTrapCondition(condDesc.getMetricType(), condDesc.getThreshold(),
                  condDesc.getUpperLowerBound());
            threshCond.setDescriptor(condDesc);

            if (condDesc.getMetricType() == LOCK_ACQUISITION_TIME) {
               threshCond.setNestedRequestType(43);
            }
            
               return threshCond;

         case SERVER_RESOURCE_CONDITION:
            ServerResourceCondition serverCond = new ServerResourceCondition(condDesc.getServerResource(), condDesc.getThreshold(),
                  condDesc.getUpperLowerBound());
            serverCond.setDescriptor(condDesc);
            if (cLog.isDebugEnabled()) {
               cLog.debugMessage(" Creating ServerResourceCondition " + condDesc.getServerResource());
            }
            return serverCond;

      }
      return null;
   }

   /**
    * Every match expression becomes a plain StringMatcher; no And or Or matcher is built here.
    */
   static IMatcher createMatcher(String matchExpr) {
      return new StringMatcher(matchExpr); 
   }
   /**
    * Renders a matcher tree recursively: string leaves are quoted, and And or Or nodes wrap their
    * two sides in parentheses. For example, an And of "a" with an Or of "b" and "c" prints ("a"
    * AND ("b" OR "c")). A null or unrecognised matcher prints as four question marks.
    */
   static String printMatcher(IMatcher matcher) {
      
      if (matcher == null) {
         return "????";
      } else if (matcher instanceof StringMatcher) {
         StringMatcher strMatcher = (StringMatcher)matcher;
         return "\"" +strMatcher.getMatchString() + "\"";
      } else if (matcher instanceof AndMatcher) {
         AndMatcher andMatcher = (AndMatcher) matcher;
         String leftSide = printMatcher(andMatcher.getMatcherLeft());
         String rightSide = printMatcher(andMatcher.getMatcherRight());
         return "(" + leftSide + " AND " + rightSide + ")";
         
      } else if (matcher instanceof OrMatcher) {
         OrMatcher orMatcher = (OrMatcher) matcher;
         String leftSide = printMatcher(orMatcher.getMatcherLeft());
         String rightSide = printMatcher(orMatcher.getMatcherRight());
         return "(" + leftSide + " OR " + rightSide + ")";
         
      } else {
         return "????";
      }
   }
   /**
    * Maps the action type to an action. Most types are wrapped in QueuedAction, method trace is
    * returned unwrapped, and an unknown type yields null after a debug message.
    */
   public IAction createAction(AlertDescriptor alertDesc) {
      switch (alertDesc.getActionType()) {
      
         case EMAIL_ACTION:
            // Only the recipients' names reach the email action, in the same order.
            String[] mapRecip = new String[alertDesc.getEmailRecipients().length];
            for (int j = 0; j < alertDesc.getEmailRecipients().length; j++) {
               mapRecip[j] = alertDesc.getEmailRecipients()[j].getName();
            }
            return new QueuedAction(new TemplateEmailAction(mapRecip));
         case LOG_ACTION:
            return new QueuedAction(new LogAction());
         case SNMP_ACTION:
            return new QueuedAction(new SnmpAction());

         case THREAD_DUMP_ACTION:
            return new QueuedAction(new ThreadDumpAction());

         case STACK_TRACE_ACTION:
            return new QueuedAction(new StackTraceAction());
            
         case METHOD_TRACE_ACTION:
            return new MethodTraceAction();

         default:
            cLog.debugMessage("Unknown action type " + alertDesc.getActionType());
            return null;
      }
      
   }

   /**
    * Creates the shared factory on the first call and returns that same object afterwards.
    */
   public static TrapFactory getInstance() {
      if (cTrapFactory == null) {
         cTrapFactory = new TrapFactory();         
      }
      return cTrapFactory;
   }
   
}
