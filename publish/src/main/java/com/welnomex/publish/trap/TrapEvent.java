/*
 * A SystemEvent named after the trap. It carries the trap's condition, the triggering value, and
 * the instance and definition ids. Each field apart from the name stays null until its setter or
 * the two-argument constructor assigns it.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.SystemEvent;

public class TrapEvent extends SystemEvent {
   private TrapCondition mTrapCondition;
   /**
    * Typed as Object, so whoever reads it has to know what type was passed to the setter.
    */
   private Object mTrapValue;
   private String mTrapInstanceId;
   private String mTrapDefnId;

   public TrapEvent(String trapName) {
      super(trapName);
   }

   public TrapEvent(String trapName, TrapCondition trapCond) {
      super(trapName);
      mTrapCondition = trapCond;
   }

   public TrapCondition getTrapCondition() {
      return mTrapCondition;
   }

   public void setTrapCondition(TrapCondition trapCond) {
      mTrapCondition = trapCond;
   }

   public Object getTrapValue() {
      return mTrapValue;
   }

   public void setTrapValue(Object value) {
      mTrapValue = value;
   }

   public String getTrapInstanceId() {
      return mTrapInstanceId;
   }

   public void setTrapInstanceId(String id) {
      mTrapInstanceId = id;
   }

   public String getTrapDefnId() {
      return mTrapDefnId;
   }

   public void setTrapDefnId(String id) {
      mTrapDefnId = id;
   }
}
