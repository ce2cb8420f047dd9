/*
 * Converts a kernel TrapConfig, whose trap info is a flat Properties set of "trap.*" keys, into a
 * TrapDescriptor, and converts a descriptor back. mapTrapConfig reads each key and uses a default
 * when the key is absent or does not parse. mapTrapDescriptor writes the same keys back and leaves
 * out null strings. Actions use indexed keys of the form "trap.action.N.*", with recipients joined
 * by semicolons.
 */
package com.welnomex.publish.trap;

import com.welnomex.kernel.common.TrapConfig;

import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Maps a kernel TrapConfig (trap info keys "trap.*") to a TrapDescriptor and back.
 */
public class TrapApi {

   public static TrapDescriptor mapTrapConfig(TrapConfig config) {
      Properties p = config.getTrapInfo();
      TrapDescriptor desc = new TrapDescriptor();
      desc.trapId = config.getTrapID();
      desc.trapName = p.getProperty("trap.name");
      desc.trapDefnId = p.getProperty("trap.defnId");
      desc.probeId = p.getProperty("trap.probeId");
      desc.groupId = p.getProperty("trap.groupId");
      // Only the exact text "true" after trimming enables the trap, and a missing key also enables
      // it. Any other value, such as "yes" or "TRUE", disables it.
      desc.enabled = p.getProperty("trap.enabled", "true").trim().equals("true");
      desc.duration = (long) getNumber(p, "trap.duration", 0);
      // The date is set only when the key exists. If its text does not parse, getNumber falls back
      // to the current time instead of leaving the date null.
      if (p.getProperty("trap.activationDate") != null) {
         desc.activationDate = new Date((long) getNumber(p, "trap.activationDate", System.currentTimeMillis()));
      }
      desc.deactivateCount = (int) getNumber(p, "trap.deactivateCount", 0);
      desc.suppressionTime = (int) getNumber(p, "trap.suppressionTime", 0);
      desc.severity = (int) getNumber(p, "trap.severity", TrapConstants.SEVERITY_MEDIUM);

      // Fills the ConditionDesc that the descriptor already created, so the descriptor keeps that
      // same condition object.
      ConditionDesc cond = desc.condition;
      cond.conditionType = getChar(p, "trap.condition.type", TrapConstants.THRESHOLD_CONDITION);
      cond.schedule = getChar(p, "trap.condition.schedule", TrapConstants.COMPLETION_SCHEDULE);
      cond.metricType = (byte) getNumber(p, "trap.condition.metric", 0);
      cond.threshold = getNumber(p, "trap.condition.threshold", 0);
      cond.upperLowerBound = getChar(p, "trap.condition.bound", TrapConstants.UPPER_BOUNDARY);
      cond.requestName = p.getProperty("trap.condition.request");
      cond.fullMethodName = p.getProperty("trap.condition.method");
      cond.sqlMatch = p.getProperty("trap.condition.sql");
      cond.serverResource = p.getProperty("trap.condition.resource");

      // Reads actions for i = 0, 1, 2... and stops at the first missing type key, so a gap ends
      // the list. With types at 0 and 2, only action 0 is loaded.
      for (int i = 0; p.getProperty("trap.action." + i + ".type") != null; i++) {
         AlertDescriptor alert = new AlertDescriptor();
         alert.actionType = getChar(p, "trap.action." + i + ".type", ' ');
         alert.alertCount = (int) getNumber(p, "trap.action." + i + ".alertCount", 1);
         // An absent or empty recipients key gives zero tokens and an empty array. "a@x; b@y"
         // gives two trimmed recipients.
         StringTokenizer tok = new StringTokenizer(p.getProperty("trap.action." + i + ".recipients", ""), ";");
         alert.emailRecipients = new EmailRecipient[tok.countTokens()];
         for (int j = 0; j < alert.emailRecipients.length; j++) {
            alert.emailRecipients[j] = new EmailRecipient(tok.nextToken().trim());
         }
         desc.actionList.add(alert);
      }
      return desc;
   }

   public static TrapConfig mapTrapDescriptor(TrapDescriptor desc) {
      Properties p = new Properties();
      put(p, "trap.name", desc.getTrapName());
      put(p, "trap.defnId", desc.getTrapDefnId());
      // The probe id is written in the form KernelAdaptor generalizes it to, so a round trip need
      // not return the same probe id text.
      put(p, "trap.probeId", desc.getProbeId() == null ? null : KernelAdaptor.getGeneralizedProbeId(desc.getProbeId()));
      put(p, "trap.groupId", desc.getGroupId());
      put(p, "trap.enabled", String.valueOf(desc.isEnabled()));
      put(p, "trap.duration", String.valueOf(desc.getDuration()));
      if (desc.getActivationDate() != null) {
         put(p, "trap.activationDate", String.valueOf(desc.getActivationDate().getTime()));
      }
      put(p, "trap.deactivateCount", String.valueOf(desc.getDeactivateCount()));
      put(p, "trap.suppressionTime", String.valueOf(desc.getSuppressionTime()));
      put(p, "trap.severity", String.valueOf(desc.getSeverity()));

      ConditionDesc cond = desc.getCondition();
      put(p, "trap.condition.type", String.valueOf(cond.getConditionType()));
      put(p, "trap.condition.schedule", String.valueOf(cond.getSchedule()));
      put(p, "trap.condition.metric", String.valueOf(cond.getMetricType()));
      put(p, "trap.condition.threshold", String.valueOf(cond.getThreshold()));
      put(p, "trap.condition.bound", String.valueOf(cond.getUpperLowerBound()));
      put(p, "trap.condition.request", cond.getRequestName());
      put(p, "trap.condition.method", cond.getFullMethodName());
      put(p, "trap.condition.sql", cond.getSqlMatch());
      put(p, "trap.condition.resource", cond.getServerResource());

      // Index i follows list position, which produces consecutive keys from 0 that the read loop
      // in mapTrapConfig can follow back.
      for (int i = 0; i < desc.getActionList().size(); i++) {
         AlertDescriptor alert = (AlertDescriptor) desc.getActionList().get(i);
         put(p, "trap.action." + i + ".type", String.valueOf(alert.getActionType()));
         put(p, "trap.action." + i + ".alertCount", String.valueOf(alert.getAlertCount()));
         StringBuffer recipients = new StringBuffer();
         for (int j = 0; j < alert.getEmailRecipients().length; j++) {
            if (j > 0)
               recipients.append(";");
            recipients.append(alert.getEmailRecipients()[j].getName());
         }
         put(p, "trap.action." + i + ".recipients", recipients.toString());
      }
      return new TrapConfig(desc.getTrapId(), p);
   }

   /**
    * Skipping a null leaves its key absent, so reading the config back gives that key's default.
    */
   private static void put(Properties p, String key, String value) {
      if (value != null)
         p.setProperty(key, value);
   }

   /**
    * Any failure returns the default, including a missing key (the trim on null throws) or
    * non-numeric text. Callers cast the double, so "2.9" read for an int field becomes 2.
    */
   private static double getNumber(Properties p, String key, double dflt) {
      try {
         return Double.parseDouble(p.getProperty(key).trim());
      } catch (Exception e) {
         return dflt;
      }
   }

   /**
    * Takes only the first non-blank character, so "Threshold" reads as 'T'.
    */
   private static char getChar(Properties p, String key, char dflt) {
      String value = p.getProperty(key);
      if (value == null || value.trim().length() == 0)
         return dflt;
      return value.trim().charAt(0);
   }
}
