/*
 * Plain holder of one trap's settings. TrapApi, in the same package, writes the package-private
 * fields directly and reads them back through the getters. The defaults are enabled, medium
 * severity, an empty ConditionDesc and an empty action list, so the condition and the list start
 * out non-null.
 */
package com.welnomex.publish.trap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A trap as the publish server runs it; filled by TrapApi from a kernel TrapConfig.
 */
public class TrapDescriptor {
   String trapId;
   String trapName;
   String trapDefnId;
   String probeId;
   String groupId;
   boolean enabled = true;
   long duration;
   Date activationDate;
   int deactivateCount;
   int suppressionTime;
   int severity = TrapConstants.SEVERITY_MEDIUM;
   ConditionDesc condition = new ConditionDesc();
   /**
    * Raw list. TrapApi adds AlertDescriptor objects to it and casts each element back to
    * AlertDescriptor when reading.
    */
   List actionList = new ArrayList();

   public String getTrapId() { return trapId; }
   public String getTrapName() { return trapName; }
   public String getTrapDefnId() { return trapDefnId; }
   public String getProbeId() { return probeId; }
   public void setProbeId(String id) { probeId = id; }
   public String getGroupId() { return groupId; }
   public boolean isEnabled() { return enabled; }
   public boolean getEnabled() { return enabled; }
   public void setEnabled(boolean b) { enabled = b; }
   public long getDuration() { return duration; }
   public Date getActivationDate() { return activationDate; }
   public int getDeactivateCount() { return deactivateCount; }
   public void setDeactivateCount(int count) { deactivateCount = count; }
   public int getSuppressionTime() { return suppressionTime; }
   public int getSeverity() { return severity; }
   public ConditionDesc getCondition() { return condition; }
   public List getActionList() { return actionList; }
}
