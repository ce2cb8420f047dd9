package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.model.ExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is constructed when the first inflight condition is created.
 * The class looks at a list of "Inflight Condition" trap conditions
 * and iterates over them to check whether any trap conditions have timeouts
 */
class InflightCheckThread extends Thread
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n5724-L62\n\n(C) Copyright Northwind Labs 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n@(#)36  1.2  ppe.publish/src/java/com/welnomex/publish/trap/InflightCheckThread.java, am_ppe.publish, claret 1/7/05 20:24:04\n";

      private static Log cLog = new Log(InflightCheckThread.class);

      long mWaitTime;
      
	public InflightCheckThread(long inflightWaitTime) {
		mWaitTime = inflightWaitTime;
		cLog.debugMessage("InflightCheckThread created with wait time " + inflightWaitTime);
	}

	/**
	 * Loops forever: sleeps, publishes traps for markers at or past their max duration, then
	 * resizes its own sleep from the shortest duration seen.
	 */
	public void run() {
		while (true) {
			try {
				// An interrupt only cuts the sleep short; InflightCondition interrupts after
				// shortening the wait so the new value applies at once.
				Thread.sleep(mWaitTime);
			} catch (InterruptedException intExc) {
			}
			if (cLog.isDebugEnabled())
				cLog.debugMessage(" InflightCheckThread - checking inflight markers at " + new Date());
				
			long minDuration = 30000; // default 30 seconds min duration
			
			// Copied under the list's lock; conditions are added from other threads. Each
			// condition's duration bounds the wait even before it has a marker.
			Collection col;
			synchronized (InflightCondition.getMapList()) {
				col = new ArrayList(InflightCondition.getMapList().values());
				for (Iterator condIter = InflightCondition.getMapList().keySet().iterator(); condIter.hasNext(); ) {
					long duration = (long) ((InflightCondition) condIter.next()).getSatisfyingValue();
					if (duration < minDuration)
						minDuration = duration;
				}
			}
			// Markers due for a trap; published after the map's lock is released.
			ArrayList due = new ArrayList();
			if (cLog.isDebugEnabled())
				cLog.debugMessage(" InflightCheckThread- number of Inflight conditions is  "+ col.size());
     	
			try {         // catch Concurrent Mod Ex
        			Iterator hashIter = col.iterator();
        			while(hashIter.hasNext())
        			{
        				HashMap map = (HashMap) hashIter.next();
        				if (cLog.isDebugEnabled())
        					cLog.debugMessage(" InflightCheckThread - checking hashmap " + map);

					// One timestamp per map, so all its markers are aged against the same instant.
					long currentTime = System.currentTimeMillis();
      
					Set entrySet = map.keySet();

					try {     // catch concurrent mod exception
					synchronized (map) {
        					for (Iterator mapIter = entrySet.iterator(); mapIter.hasNext(); ) {
        						ExecutionContext execCtx = (ExecutionContext) mapIter.next();
		      				if (cLog.isDebugEnabled())
		      					cLog.debugMessage(" InflightCheckThread - checking inflight marker for thread  "+ execCtx);
              
        						InflightCondition.InflightMarker marker = (InflightCondition.InflightMarker) map.get(execCtx);
        						if (marker != null) {
		      					long markerAge = currentTime - marker.getStartTime();
		      					if (cLog.isDebugEnabled())
		      						cLog.debugMessage(" InflightCheckThread - checking inflight marker " + marker +
		      						" with age " + markerAge + " and duration " + marker.getMaxDuration());
		          
	        						if (markerAge >= marker.getMaxDuration())
	        						{
	        						 	// way to check if this is a nested request
	        						 	if(marker.getMarkerNestedRequestType() != -1)
	        						 	{
	        						 		// Nested markers stay in the map; clearing the scope
	        						 		// flag stops this request from trapping again, here or
	        						 		// on its exit event.
	        						 		if(marker.isMarkerNestedRequestScope())
	        						 		{
	        						 			// trap the associated condition
	        						 			due.add(marker);
	        						 			marker.setMarkerNestedRequestScope(false);
	        						 		}
	        						 	}
	        						 	else
	        						 	{
	        			      			// remove marker and trap the associated condition
	        			      			mapIter.remove();
	        			      			// Removed before publishing, so the exit event in
	        			      			// satisfiesCondition finds no marker and does not trap it
	        			      			// a second time.
	        			      			due.add(marker);
	        						 	}
	        					 }
        						  
			   				if (marker.getMaxDuration() < minDuration)
			     					minDuration = marker.getMaxDuration();
                     	} // if marker != null
						} // for each execution context
					}
					} catch (ConcurrentModificationException conCurrExc) {
		      				// Ends the scan of this map only; the other maps are still checked and
		      				// the next pass retries this one.
		      				cLog.warn("CONCURRENT_MODIFICATION_EXC");
		      			}
                   } // while hashIter.hasNext()
    			} catch (ConcurrentModificationException conCurrExc) {
    				// Ends this whole pass; the wait is still recomputed below.
    				cLog.warn("CONCURRENT_MODIFICATION_EXC");
      		}
			for (int i = 0; i < due.size(); i++) {
				InflightCondition.InflightMarker marker = (InflightCondition.InflightMarker) due.get(i);
				marker.getTrapCondition().publishTrap(marker.getExecCtx());
			}

		// Half the shortest condition or marker duration (30000 ms if none is shorter), clamped to
		// 500..15000 ms. Durations 2000 give 1000 ms; 800 gives 400, raised to 500; no conditions
		// give 15000. This overwrites any wait set through setWaitTime.
		mWaitTime = minDuration / 2;
    
		if (mWaitTime < InflightCondition.MIN_WAIT_PERIOD)
			mWaitTime = InflightCondition.MIN_WAIT_PERIOD;
      
		if (mWaitTime > InflightCondition.MAX_WAIT_PERIOD)
			mWaitTime = InflightCondition.MAX_WAIT_PERIOD;
		if (cLog.isDebugEnabled())
			cLog.debugMessage(" InflightCheckThread- wait time is " + mWaitTime + " milliseconds ");
                
		} // while
	}

	long getWaitTime() {
		return mWaitTime;
	}

	void setWaitTime(long newTime) {
		mWaitTime = newTime;
	}
}
