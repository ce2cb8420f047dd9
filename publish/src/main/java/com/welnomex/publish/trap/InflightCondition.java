package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.eventbus.EventBus;
import com.welnomex.eventbus.EventBusFactory;
import com.welnomex.eventbus.SystemEvent;
import com.welnomex.model.ExecutionContext;
import com.welnomex.publish.psHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Represents an Application defined inflight condition. 
 * This class implements the TrapCondition interface for use by the EventBus system.  
 * Whenever a ContextEvent is received, the published event must be checked
 * to see if it matches this trap condition.
 * 
 * When the start method is entered, an "Inflight Marker" is recorded for the
 * execution context. The trap is published when the start method completes after
 * the configured duration, or when the check thread finds the marker older than
 * that duration.
 */
public class InflightCondition implements TrapCondition {
      public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n5724-L62\n\n(C) Copyright Northwind Labs 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n@(#)37   1.3   ppe.publish/src/java/com/welnomex/publish/trap/InflightCondition.java, am_ppe.publish, claret 12/30/04 20:39:30\n";

      private static Log cLog = new Log(InflightCondition.class);

      /**
       * Bounds on the check thread's sleep between passes.
       */
      public static final int MIN_WAIT_PERIOD = 500; // 500 milliseconds
      public static final int MAX_WAIT_PERIOD = 15000; // 15 seconds

      private static InflightCheckThread cCheckThread = null;

      private ConditionDesc mDescriptor;
      private long   mDuration;
      private HashMap mMarkerMap;
      private static WeakHashMap mMapList = new WeakHashMap();
      private String mTrapName;
      private boolean mTrapTriggered;
      //
      // Nested request settings.
      //
      private int mNestedRequestType = -1;
      private boolean mNestedRequestScope;

	/**
	 * -1, the default, means this is not a nested request condition; any other value is compared
	 * to the request type of incoming events.
	 */
	public int getNestedRequestType() 
	{
		return mNestedRequestType;
	}

	public void setNestedRequestType(int pType) 
	{
		mNestedRequestType = pType;
	}
	
	public boolean isNestedRequestScope() 
	{
		return mNestedRequestScope;
	}

	public void setNestedRequestScope(boolean pScope) 
	{
		mNestedRequestScope = pScope;
	}
	
      public boolean isTrapTriggered() {
        return mTrapTriggered;
      }
    
      public void setTrapTriggered(boolean pTrapTriggered) {
        mTrapTriggered = pTrapTriggered;
      }
  
      /**
       * Registers this condition's marker map for the check thread and starts that thread on first
       * use.
       */
      public InflightCondition(long duration) {
        mDuration = duration;
        mMarkerMap = new HashMap();
          
        // Add the hash map of markers to the WeakHashMap list of maps
        // Whenever the condition is unmapped the entries for the condition 
        // in the marker structure will be removed.
        synchronized (mMapList) {
          mMapList.put(this, mMarkerMap);
        }

        InflightCheckThread checkThread = getCheckThread();
		long currentWaitPeriod = checkThread.getWaitTime();
      
        // check the wait period to make sure its not over half the 
        // current duration
        if (currentWaitPeriod * 2 > duration)
        {
        	// Keeps the shared wait at most half this duration, e.g. duration 4000 with wait 15000
        	// gives 2000; duration 600 gives 300, raised to 500. The wait is never lengthened
        	// here.
        	currentWaitPeriod = duration / 2;
        	if (currentWaitPeriod < MIN_WAIT_PERIOD)
          	currentWaitPeriod = MIN_WAIT_PERIOD;
        
        	checkThread.setWaitTime(currentWaitPeriod);
        	// Wakes the sleeping thread so the shorter wait applies now instead of after the old
        	// one runs out.
        	checkThread.interrupt();
      	}
      }
    
      /**
       * Always returns false: traps are published directly through publishTrap, not through the
       * result. Each condition holds at most one marker per execution context.
       */
      public boolean satisfiesCondition(SystemEvent event) 
      {
      	ContextEvent methodEvent = (ContextEvent)event;
			InflightMarker marker = getMarker(methodEvent.getExecutionContext());
			// Only an entry event creates a marker; exit or error events with no marker are
			// ignored.
			if(marker == null)
			{
				if(cLog.isDebugEnabled())
				{
					cLog.debugMessage("InflightCondition -- creating new Inflight Marker !! for method " + methodEvent.getId());
				}
				if ( methodEvent.isEntry()) 
				{
					// The marker keeps its own copy of the nested request type, and that copy is
					// what the check thread reads.
					InflightMarker newMarker = new InflightMarker(
						this, 
						methodEvent.getExecutionContext(), 
						methodEvent.getId(), 
						mDuration);
					// save marker
					addMarker(methodEvent.getExecutionContext(), newMarker);
				
					//
					// Set the nested request type
					//
					newMarker.setMarkerNestedRequestType(getNestedRequestType());
				}
			}// marker == null
			else // existing marker found
	    	    {
	    	    	// check to see if this a nested request trap condition.	    	  
	    	    	if(getNestedRequestType() != -1 && methodEvent.isRequest() && methodEvent.getRequestRecord().getRequestType() == getNestedRequestType())
	    	    	{
				 	// Nested mode: a request entry of the configured type restarts the timer and
				 	// opens the scope; its exit closes the scope and traps only if the age reached
				 	// the max while the scope was still open.
				 	if(methodEvent.isEntry())
					{
						// Re-intialize the marker start time as we have to measure
						// the age of the request and not when the marker was first created.
						marker.mStartTime = System.currentTimeMillis();
						marker.setMarkerNestedRequestScope(true);			
					}
					else
					{
						long markerAge = System.currentTimeMillis() - marker.getStartTime();
          
						if (markerAge >= marker.getMaxDuration())
						{
						 	// check if we are within the nested request scope
						 	if(marker.isMarkerNestedRequestScope())
						 	{
					    	      // trap this condition!
					    	      publishTrap(methodEvent.getExecutionContext());
						 	}
      	    			}
      	    			// Cleared on every exit, so a request that has ended, or was already
      	    			// trapped by the check thread, cannot trap again.
      	    			marker.setMarkerNestedRequestScope(false);
	    	    		}
	    	    	}
	    			else //  not a nested request condition
	    			{
					InflightMarker removedMarker = null;
					// Non-nested mode: only events for the method that created the marker count;
					// other methods on the same context are ignored.
					if(marker.getStartMethod() == methodEvent.getId())
					{	
		    			if ( !methodEvent.isExit() && !methodEvent.isError() )
		    			{
		        			marker.incrementStack();
		    	  		}
		    	  		else
		    	  		{
		    	  			// The count starts at 0 and the creating entry is not counted, so with
		    	  			// no repeated entry the first matching exit gives -1 and removes the
		    	  			// marker.
		    	  			short stackValue = marker.decrementStack();
					
		    	  			if(stackValue < 0)
		    	  			{
		    	  				if(cLog.isDebugEnabled())
							{
								cLog.debugMessage("InflightCondition -- removing Inflight Marker !! for method event " + methodEvent.getId());
							}
							// remove marker
							removedMarker = removeMarker(methodEvent.getExecutionContext());
							// Null when the check thread already removed this marker and published
							// its trap, which keeps the trap from being published twice.
							if (removedMarker != null) 
							{
								long markerAge = System.currentTimeMillis() - marker.getStartTime();
								// determine whether we've exceeded our duration for this marker
								// if we have then trap the condition
				
								if (markerAge >= removedMarker.getMaxDuration())
								{
									// ensure we are supposed to trap on non-nested request conditions!
									if(getNestedRequestType() == -1)
										// trap this condition!
										publishTrap(methodEvent.getExecutionContext());
								}
							}
		    	  			}
	    	  			}
					}
	    			}
    		}
    		return false;
      }

      // returns an InflightMarker associated with the specified Execution Context, if there is one
      InflightMarker getMarker(ExecutionContext ctx) {
        synchronized (mMarkerMap) {
          return (InflightMarker) mMarkerMap.get(ctx);
        }
      }
    
      // adds an InflightMarker associated with the specified Execution Context
      void addMarker(ExecutionContext ctx, InflightMarker marker) {
        synchronized (mMarkerMap) {
          mMarkerMap.put(ctx, marker);
        }
      }

      // removes the InflightMarker associated with the specified Execution Context
      InflightMarker removeMarker(ExecutionContext ctx) {
        synchronized (mMarkerMap) {
          return (InflightMarker) mMarkerMap.remove(ctx);
        }
      }

      
      // publishes the trap
      public void publishTrap(ExecutionContext ctx) {
        // The trap value is a METHOD event whose context object is the last entry of the context's
        // inflight method trace, or null when the trace is gone. It is published on the event bus
        // of the context's server name.
        TrapEvent trapEvent = new TrapEvent(mTrapName);
        trapEvent.setTrapCondition(this);
      
        ContextEvent ctxEvent = new ContextEvent("METHOD", ctx);
        
        // need to get last method from a Call trace for this ctx/thread, or null when the trace is gone
        ArrayList al = psHelper.getInflightMethodTrace(ctx);
        
        Object lastObj = (al == null || al.isEmpty()) ? null : al.get(al.size() -1); // get last value in arraylist (i.e. last method called)
        
        ctxEvent.setContextObject(lastObj);
      
        trapEvent.setTrapValue(ctxEvent);          
       
        String busSpace = ctx.getServerName();
        EventBus bus = EventBusFactory.getInstance().getEventBusForSpace(busSpace);           
        bus.publishEvent(trapEvent);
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
    
      public String getTrapName() {
        return mTrapName;
      }
    
      public void setTrapName(String name) {
        mTrapName = name;
      }
    
      public String getSatisfyingContent() {
        return null;
      }
    
      /**
       * Reports the configured duration in milliseconds.
       */
      public double getSatisfyingValue()
      {
        return mDuration;
      }
    
      /**
       * Per-context record of when the watched method started and how often it has been
       * re-entered.
       */
      class InflightMarker
      {
        InflightCondition mTrapCondition;
        ExecutionContext mExecCtx;
        long mStartTime;
        long mMaxDuration;
        int mStartMethod;
        short mStack;
 	  //
 	  // Nested request settings.
 	  //   
 	   boolean mMarkerNestedRequestScope;
 	   /**
 	    * -1 until set from the condition; the check thread treats -1 as non-nested.
 	    */
 	   int mMarkerNestedRequestType = -1;

 	   
        public InflightMarker(InflightCondition trapCond, ExecutionContext execCtx, int methodId, long duration) {
          mStartTime = System.currentTimeMillis();
          mTrapCondition = trapCond;
          mExecCtx = execCtx;
          mMaxDuration = duration;
          mStartMethod = methodId;
        }
      
        ExecutionContext getExecCtx() {
          return mExecCtx;
        }
      
        InflightCondition getTrapCondition() {
          return mTrapCondition;
        }
      
        int getStartMethod() {
          return mStartMethod;
        }
        
        long getStartTime() {
          return mStartTime;
        }
        
        long getMaxDuration() {
          return mMaxDuration;
        }
      
        short incrementStack() {
          mStack++;
          return mStack;
        }
        
        short decrementStack() {
          mStack--;
          return mStack;
        }

	        boolean isMarkerNestedRequestScope() 
	        {
			return mMarkerNestedRequestScope;
	        }

	      	void setMarkerNestedRequestScope(boolean pScope) 
		{
			mMarkerNestedRequestScope = pScope;
		}
		
		int getMarkerNestedRequestType() 
		{
			return mMarkerNestedRequestType;
		}

		void setMarkerNestedRequestType(int pType) 
		{
			mMarkerNestedRequestType = pType;
		}
      }
    
      // lazily creates and starts the shared check thread
      static synchronized InflightCheckThread getCheckThread() {
        // The first call creates and starts the thread with the 15 s maximum wait; later calls
        // return that same thread.
        if (cCheckThread == null) {
          cCheckThread = new InflightCheckThread(InflightCondition.MAX_WAIT_PERIOD);
      
          cCheckThread.start();
        }
     
        return cCheckThread;
      }
      
      static WeakHashMap getMapList()
      {
      	return mMapList;
      }
}
