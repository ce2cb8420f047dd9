/*
 * Keeps the active traps of one probe id. Each activated descriptor is stored with a list of
 * trap-instance and alert-listener pairs, and inactivation deactivates every pair and drops both
 * map entries. Managers are kept per probe id in a static map of weak references, so
 * getInstanceForServer makes a fresh manager when the old one has been collected. Expiry runs on
 * one shared Timer: a DeactivateTask, scheduled for the trap's remaining duration or queued by
 * DeactivateAction after enough alerts, calls inactivateTrap, disables the descriptor and writes
 * an audit record.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.audit.Audit;
import com.welnomex.common.log.Log;
import com.welnomex.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * There is one <code>TrapManager</code> per server. It creates and maintains
 * the traps and alerts for that server and handles their activation and
 * inactivation.
 ******************************************************************************/
public class TrapManager {
   public final static String COPYRIGHT =
         "Licensed Materials - Property of Example Corp\n5724-L62\n\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)70   1.3   ppe.publish/src/java/com/welnomex/publish/trap/TrapManager.java, am_ppe.publish, claret 12/30/04 20:40:13\n";

   private static Log cLog = new Log(TrapManager.class);
   private static Audit cAudit = new Audit();
   /**
    * Maps a probe id to a WeakReference to its manager. It is shared by all managers and read or
    * changed only in static synchronized methods.
    */
   private static HashMap cGlobalRep = new HashMap();
   /**
    * Maps a trap id to the ArrayList of InstanceTuple pairs that activateTrap built for it.
    */
   private HashMap mTupleMap = new HashMap();
   /**
    * Maps a trap id to its TrapDescriptor; an entry here is what marks a trap as active.
    */
   private HashMap mDescMap = new HashMap();
   private String mProbeId;
   /**
    * One Timer shared by every manager, so all expiry and deactivate tasks run on its single
    * background thread.
    */
   private static Timer cTimer = new Timer();

   TrapManager(String probeId) {
      mProbeId = probeId;
   }

   /**
    * Does nothing; releaseInstanceForServer calls it directly.
    */
   public void finalize() {
   }
   
	/**
	 * A second activation of the same trap id only logs a warning. The map check and the final
	 * puts both happen under the manager's lock.
	 */
	public synchronized void activateTrap(TrapDescriptor trapDesc) {
		cLog.info("INFO", "TrapMgr '" + getProbeId() + "' Activating trap " + trapDesc.getTrapId() 
				+ " " + trapDesc.getTrapName()
				+ " TRAP DESC PROBE ID = " + trapDesc.getProbeId());
	
		Object checkTrap = mDescMap.get(trapDesc.getTrapId());
		if (checkTrap != null) {
			cLog.info("WARN", "TrapMgr '" + getProbeId() 
						+ "' Trap Already activated. Ignoring trap " 
						+ trapDesc.getTrapId() + " " + trapDesc.getTrapName() );
			return;
		}
		
		// Ends up as the largest alert count across the trap's actions, which is passed to the
		// deactivate listener.
		int maxCount = 0;
		
		TrapInstance trapInstance =
			TrapFactory.getInstance().createTrapInstance(trapDesc);
			
		// The listeners of all pairs share this one trap instance.
		trapInstance.activate();
		ArrayList tupleList = new ArrayList();
		for (int i = 0; i < trapDesc.getActionList().size(); i++) {
			ConditionDesc conditionDesc = trapDesc.getCondition();
			AlertDescriptor alertDesc =
				(AlertDescriptor) trapDesc.getActionList().get(i);
				
			int alertCnt = alertDesc.getAlertCount(); 
			if (alertCnt > maxCount) {
				maxCount = alertCnt;
			}
	
			String instanceName = trapDesc.getTrapName();
			// The trap-level suppression time overwrites each alert's own value before its
			// listener is built, so createAlertListener applies it.
			alertDesc.setSuppressionTime(trapDesc.getSuppressionTime());
			AlertListener listener =
				TrapFactory.getInstance().createAlertListener(
					getProbeId(),
					instanceName,
					alertDesc);
			
			listener.setTrapDescriptor(trapDesc);
			listener.setAlertDescriptor(alertDesc);
			listener.setGroupId(trapDesc.getGroupId());
			
			InstanceTuple tuple = new InstanceTuple(trapInstance, listener);
			listener.setMaxActions(trapDesc.getDeactivateCount());
			listener.activate();		
			tupleList.add(tuple);
	
		}
		
		// Only scheduled by the duration timer when there is no deactivate count. Otherwise it is
		// handed to DeactivateAction, which schedules it once the count is reached.
		DeactivateTask deactivateTask1 = new DeactivateTask(this, trapDesc.getTrapId());
		if ( trapDesc.getDeactivateCount() > 0 ) {
			// Creating a second Deactivate Task object to be canceled 
			// when the action count is reached.
			DeactivateTask deactivateTask2 = new DeactivateTask(this, trapDesc.getTrapId());
		
			
			int numTimes = trapDesc.getDeactivateCount();
		
			DeactivateAction deactivateAction = 
				new DeactivateAction(deactivateTask1, deactivateTask2, numTimes);
			
			EventBus bus = 
			      TrapFactory.getInstance().getEventBusForProbe(getProbeId());
	
			
			// An extra listener on the same bus, using the largest alert count; each time it
			// fires, DeactivateAction counts toward numTimes.
			AlertListener deactivateListener = new AlertListener(bus, trapDesc.getTrapName(), maxCount, deactivateAction);
			deactivateListener.activate();
	
			InstanceTuple deactivateTuple = new InstanceTuple(trapInstance, deactivateListener);
			tupleList.add(deactivateTuple);
	
			// With both a count and a duration, the timer runs the second task. DeactivateAction
			// cancels that task when the count is reached, so the duration expiry does not fire as
			// well.
			if (trapDesc.getDuration() > 0) {
				cTimer.schedule(deactivateTask2, getRemainingDuration(trapDesc));			
			} else {
				cLog.info("INFINITE_DURATION_TRAP_ACTIVATED", trapDesc.getTrapId());		
			}
		} else {
			if (trapDesc.getDuration() > 0) {
				cTimer.schedule(deactivateTask1, getRemainingDuration(trapDesc));
			} else {
				cLog.info("INFINITE_DURATION_TRAP_ACTIVATED", trapDesc.getTrapId());			
			}
		}
		
		// Registered last, so an exception while building the pairs leaves the trap id
		// unregistered.
		mTupleMap.put(trapDesc.getTrapId(), tupleList);
		mDescMap.put(trapDesc.getTrapId(), trapDesc);
	}
	
	/**
	 * Returns the delay in milliseconds for Timer.schedule: the duration less the time elapsed
	 * since the activation date. With no activation date the offset is zero and the full duration
	 * is used. A trap whose duration has already run out gets 0, so it expires at once and
	 * Timer.schedule never gets a negative delay.
	 */
	long getRemainingDuration(TrapDescriptor trapDesc) {
		long now = new Date().getTime();
		long actDate = now;
		if (trapDesc.getActivationDate() != null) {
			actDate = trapDesc.getActivationDate().getTime();
		}
		// Example: a duration of 60000 with activation 15000 ms ago gives 45000; activation 70000
		// ms ago gives -10000, which becomes 0.
		long offset = now - actDate;
		long realDuration =  trapDesc.getDuration() - offset;
		// Expire at once when the computed time is not positive
		if (realDuration > 0) {
			return realDuration;
		} else {
			return 0;
		}
	}
	
	
	/**
	 * Adds a separate expiry for the trap after duration milliseconds, alongside any task
	 * activateTrap already scheduled.
	 */
	public void scheduleInactivateTrap(String trapId, long duration) {
	   DeactivateTask deactivateTask = new DeactivateTask(this, trapId);
	   cTimer.schedule(deactivateTask, duration);	   
	}
   /**
    * Deactivates the trap instance and listener of every pair, then removes the id from both maps.
    * An unknown id is logged, and the removals then have no effect.
    */
   public synchronized void inactivateTrap(String trapId) {
		if (cLog.isDebugEnabled()) {
			cLog.debugMessage(" Inactivating trap " + trapId);
		}

      cLog.info("INFO", "TrapMgr '" + getProbeId() + "' Inactivating trap " + trapId);

      ArrayList tupleList = (ArrayList) mTupleMap.get(trapId);
      if (tupleList != null) {
         for (int i = 0; i < tupleList.size(); i++) {
            InstanceTuple tuple = (InstanceTuple) tupleList.get(i);
            if (tuple != null ) {
               if (tuple.mTrapInstance != null) {
                  tuple.mTrapInstance.deactivate();            
               }            
               // Every tuple built by activateTrap has a listener, so only the trap instance is
               // null-checked.
               tuple.mAlertInstance.deactivate();
            }
         }
      } else {
			cLog.debugMessage(" Trap " + trapId + " not found during deactivate.");
      }
      mTupleMap.remove(trapId);
	   mDescMap.remove(trapId);
	   
   }

   /**
    * Returns the HashMap's live values view rather than a copy, so it changes as traps are
    * activated and removed.
    */
   public synchronized Collection getActiveTraps() {
      return mDescMap.values();
   }

   String getProbeId() {
      return mProbeId;
   }
   
   /**
    * A null result means the trap is not active, either never activated or already inactivated.
    */
   public TrapDescriptor getActiveTrap(String trapId) {
      return (TrapDescriptor) mDescMap.get(trapId);
   }
   
   /**
    * Returns the registered manager, or creates and registers a new one when there is no entry or
    * its weak reference has been cleared.
    */
   public static synchronized TrapManager getInstanceForServer(String probeId) {
      TrapManager trapManager = null;
      WeakReference ref = (WeakReference)cGlobalRep.get(probeId);
      if (ref != null) {
         trapManager = (TrapManager) ref.get();
      }

      if (trapManager == null) {
         trapManager = new TrapManager(probeId);
         ref = new WeakReference(trapManager);
         cGlobalRep.put(probeId, ref);          
      }

      return trapManager;      
   }

   /**
    * Collects live managers whose probe id starts with the prefix, e.g. "srvA" matches "srvA" and
    * "srvA:1". A null prefix gives an empty list, and cleared references are skipped.
    */
   public static synchronized ArrayList getInstancesForGenericProbe(String genProbeId) {
      ArrayList matchingProbes = new ArrayList();
      
      if (genProbeId == null)
         return matchingProbes;
      
      Collection allRefs = cGlobalRep.values();
      Iterator iter = allRefs.iterator();
      while (iter.hasNext()) {
         WeakReference ref = (WeakReference)iter.next();
         TrapManager trapMgr = (TrapManager)ref.get();
         if (trapMgr != null) {
            if ((trapMgr.getProbeId() != null) && trapMgr.getProbeId().startsWith(genProbeId)) {
               matchingProbes.add(trapMgr);
            }
         }
      }
      return matchingProbes;
   }
   
   /**
    * Removes the entry only while the manager is still reachable, so an entry whose reference has
    * been cleared stays in the map.
    */
   public static synchronized void releaseInstanceForServer(String probeId) {
      TrapManager trapManager = null;
      WeakReference ref = (WeakReference)cGlobalRep.get(probeId);
      if (ref != null) {
         trapManager = (TrapManager) ref.get();
      }

      if (trapManager != null) {
         cGlobalRep.remove(probeId);
         trapManager.finalize();         
      }
   }

   /**
    * Timer task that expires one trap on the given manager, and does so only if the trap is still
    * active when it runs.
    */
   class DeactivateTask extends TimerTask {
      TrapManager mTrapManager;
      String mTrapId;
      DeactivateTask(TrapManager trapManager, String trapId) {
         mTrapManager = trapManager;
         mTrapId = trapId;
      }
      public void run() {
			if (cLog.isDebugEnabled()) {
				cLog.debugMessage(" Expiring trap " + mTrapId );
			} 
         TrapDescriptor desc = mTrapManager.getActiveTrap(mTrapId);
         if (desc  != null) {
				cLog.info("INFO", "TrapMgr for '" + getProbeId() + "' ; Expiring trap " + mTrapId + " " + desc.getTrapName());
            
            // Disables the descriptor before inactivating it, then removes the kernel trap and
            // records the expiry in the audit log under the user name "system".
            desc.setEnabled(false);
            mTrapManager.inactivateTrap(mTrapId);
            KernelAdaptor.removeInternalTrap(desc);
            String dateStr = (new Date()).toString();
            String userName = "system";
            Object[] args = new Object[] {dateStr, userName, desc.getTrapName(), mTrapId, getProbeId()};
            cAudit.add("trap.deactivate", args);
         } else {
				cLog.info("INFO", "Trap " + mTrapId + " already deactivated.");
         }
      }      
   }
   
   /**
    * Alert action that counts its firings. When the count reaches numTimes it schedules the expiry
    * task ten seconds later and cancels the duration task.
    */
   class DeactivateAction extends TrapAction {
      DeactivateTask mTask;
      DeactivateTask mCanceledTask;
      int mActionCntr = 0;
      int mNumTimes = 0;

      DeactivateAction(DeactivateTask task, DeactivateTask canceledTask, int numTimes) {
         mTask = task;
         mCanceledTask = canceledTask;
         mNumTimes = numTimes;
      }

      public void doAction(AlertLogEntry unUsed) {
         cLog.debugMessage("Deactiate Action occurred " + mActionCntr + " times ");
         mActionCntr += 1;
         // Example with numTimes 3: the first two calls decrement the kernel trap counter, and the
         // third schedules the expiry.
         if ( mActionCntr >= mNumTimes) {
            try {
               // Timer.schedule throws IllegalStateException for a task that is already scheduled,
               // so firings after the count land in the catch.
               cTimer.schedule(mTask, 10000);
               if (mCanceledTask != null) {
                  mCanceledTask.cancel();
               }
            } catch (IllegalStateException ill) {
               // Ignore - the task was already scheduled or canceled
            }
         } else {
            // Count not reached yet: decrement the trap counter of the active trap.
            TrapDescriptor desc = mTask.mTrapManager.getActiveTrap(mTask.mTrapId);
            if (desc  != null) {
               KernelAdaptor.decrementTrapCounter(desc);
            }
         }         
      }
   }
   /**
    * Pairs a trap instance with one listener so that inactivateTrap can deactivate both together.
    */
   class InstanceTuple {
      TrapInstance mTrapInstance;
      AlertListener mAlertInstance;
      InstanceTuple(TrapInstance trap, AlertListener alert) {
         mTrapInstance = trap;
         mAlertInstance = alert;
      }
   }
}
