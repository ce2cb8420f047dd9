/*
 * Listens on one event topic and, when an event meets its trap condition, publishes a trap event
 * carrying that event on the same bus. A single TrapEvent is built in the constructor and reused.
 * Each publish overwrites its value and its instance and definition ids, so those ids must be set
 * through the setters before publishing.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.eventbus.EventBus;
import com.welnomex.eventbus.EventListener;
import com.welnomex.eventbus.EventPublisher;
import com.welnomex.eventbus.SystemEvent;

public class TrapWitness implements EventListener, EventPublisher, TrapConstants {

	private static final String COPYRIGHT =
		"(c) 2002 Example Systems Corp.\nAll Rights Reserved\n";

 	private static Log cLog = new Log(TrapWitness.class);

        
   private EventBus mBus;
   private String mTopicName;
   private TrapCondition mTrapCondition;
   private String mTrapName;
   private String mTrapInstanceId;
   private String mTrapDefnId;
   /**
    * Reused for every publish, so a holder of this event sees the values set by the latest
    * publish.
    */
   private TrapEvent mTrapEvent;

   public TrapWitness(EventBus bus, String trapName, String topic, TrapCondition trapCond) {
      mBus = bus;
      mTrapName = trapName;
      mTopicName = topic;
      mTrapCondition = trapCond;
      mTrapEvent = new TrapEvent(trapName, trapCond);
   }

   public String getTrapInstanceId() {
      return mTrapInstanceId;
   }

   public void setTrapInstanceId(String trapInstanceId) {
      mTrapInstanceId = trapInstanceId;
   }

   public String getTrapDefnId() {
      return mTrapDefnId;
   }

   public void setTrapDefnId(String trapDefnId) {
      mTrapDefnId = trapDefnId;
   }

   public String getEventTopic() {
      return mTopicName;
   }
   
   public TrapCondition getTrapCondition() {
      return mTrapCondition;
   }

   /**
    * Called by the bus for each event; an event that fails the condition is dropped without any
    * publish.
    */
   public void onEvent(SystemEvent event) {
		if (cLog.isDebugEnabled()) {
			cLog.debugMessage(" ONEVENT TRAPWITNESS  " + mTrapName + " TOPIC = " + mTopicName);
		}
      // Publish when the event meets the trap condition
      if (mTrapCondition.satisfiesCondition(event)) {
         publishTrap(event);
      }
   }
    /**
     * Takes any object as the trap value; the ids are copied on each call, so a setter change
     * applies from the next publish.
     */
    public void publishTrap(Object trapObj){
		if (cLog.isDebugEnabled()) {
			cLog.debugMessage(" PUBLISH TRAPWITNESS  " + mTrapName + " VALUE = " + mTopicName);        
		}        
        mTrapEvent.setTrapValue(trapObj);
        mTrapEvent.setTrapInstanceId(mTrapInstanceId);
        mTrapEvent.setTrapDefnId(mTrapDefnId);
        getEventBus().publishEvent(mTrapEvent);
    }
    
	/**
	 * @return Returns the mBus.
	 */
    EventBus getEventBus() {
		return mBus;
	}  
} // end class TrapWitness
