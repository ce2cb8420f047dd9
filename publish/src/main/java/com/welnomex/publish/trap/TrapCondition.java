/*
 * Contract for testing a trap against a system event, and for reporting the content and value that
 * satisfied it.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.SystemEvent;

public interface TrapCondition {
   public boolean satisfiesCondition(SystemEvent event);

   public String getDescription();

   public ConditionDesc getDescriptor();

   public String getSatisfyingContent();

   public double getSatisfyingValue();
}
