/*
 * Polls a performance summary for one monitored server on a daemon timer and sends the figures to
 * two gateways: a trap gateway gets server and per-component resources, and an AA gateway gets one
 * aggregated stat record. start schedules an AdapterTimerTask at a fixed rate, and each run calls
 * pollPmiInfo. A property update cancels the running task and schedules a new one at once with the
 * current polling period. The gateways and the visitor are looked up by the server's octigate id
 * in the constructor and again whenever they are null, so one missing at startup can be picked up
 * later. stop cancels the timer and clears both gateways.
 */
package com.welnomex.publish;

import com.welnomex.command.cai;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecuteQueue;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.common.log.Log;
import com.welnomex.model.PmiStatRecord;
import com.welnomex.model.PmiThroughputRecord;
import com.welnomex.pmi.PmiAgentFactory;
import com.welnomex.pmi.SRData;
import com.welnomex.publish.trap.PsGateway;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on the inherited getServerInfo, pmiServerInfo, polling property name, property listener
 * registration and clean; the timer thread reads and replaces the gateway fields with no
 * synchronization.
 */
public class AdapterTask extends IPmi {

    private static final String COPYRIGHT =  "(c) 2002 Example Systems Corp.\n" +
               									"All Rights Reserved\n";
 
  /**
   * Configuration key for the polling period in seconds; getSleepTime turns it into milliseconds.
   */
  public static final String POLLING_PROP = "PMI_POLLING_FREQ";

    /**
     * Replaced by a new AdapterTimerTask before every schedule, because a TimerTask that has been
     * scheduled or cancelled cannot be scheduled again.
     */
    private TimerTask timerTask;
    /**
     * AA gateway obtained from psVisitor; stays null while no visitor exists for this server, and
     * is looked up again before each AA send.
     */
    private AaGateway mGateway;
    private PsGateway mPsGateway;
    private BasePsVisitor psVisitor;
    private String mProbeId;
    /**
     * Cached after the first non-null fetch, so the command agent is asked for JRE data only until
     * it answers.
     */
    private JREInfo mJREInfo = null;
    /**
     * Daemon timer, so it does not keep the JVM alive; it is swapped for a new one when scheduling
     * fails because the old one was cancelled.
     */
    private Timer cTimer;

    /**
     * The log is named after the PmiTask class.
     */
    private static Log cLog = new Log(PmiTask.class);
       
    
    /**
     * First-start delay in milliseconds (10 seconds); the recovery and reschedule paths use no
     * delay.
     */
    private static final long initial_delay = 10000L;
	
    /**
     * Only prepares state; nothing runs until start schedules a task. The task made here is
     * replaced by start.
     */
    public AdapterTask(IPmiServerInfo pmiServerInfo) {
      super(pmiServerInfo);
      timerTask = null;
      cTimer = new Timer(true);
      setPmiPollingPropName(POLLING_PROP);
      timerTask = new AdapterTimerTask(this);
      mPsGateway = PsGateway.getInstanceForServer(pmiServerInfo.getOctigateId());
      psVisitor =
           BasePsVisitor.getInstanceForServer(pmiServerInfo.getOctigateId());
      if (psVisitor != null) {
            mGateway = psVisitor.getAaGateway();
      }
      mProbeId = pmiServerInfo.getOctigateId();
    }
    
    /**
     * Warnings are logged for every failure here, so the caller never sees an exception.
     */
    public void start() {
      try {
            try {
                timerTask = new AdapterTimerTask(this);
                // After stop has cancelled cTimer, this throws IllegalStateException and the catch
                // below builds a new timer.
                cTimer.scheduleAtFixedRate(timerTask, initial_delay, getSleepTime());
            } catch (IllegalStateException ill) {
                cLog.warn("WARN", "Received illegal state while scheduling PMI task.");
                try {
                    cTimer.cancel();
                } catch (Exception t) { }
                timerTask = new AdapterTimerTask(this);
                cTimer = new Timer(true);
                // The recovery path schedules with zero delay, so the first poll runs right away
                // instead of after initial_delay.
                cTimer.scheduleAtFixedRate(timerTask, 0, getSleepTime());
            }

            // Retries the visitor and gateway lookups that may have failed in the constructor or
            // been cleared by stop.
            if (mGateway == null) {
               if(psVisitor == null) {
                psVisitor = BasePsVisitor.getInstanceForServer(mProbeId);                
               }
               if(psVisitor != null) {
                 mGateway = psVisitor.getAaGateway();
               }
            }
            if (mPsGateway == null)
                mPsGateway =
                    PsGateway.getInstanceForServer(getServerInfo().getOctigateId());
            // A listener failure is only logged; the task is already scheduled and keeps polling.
            try {
                registerPropListener();
            } catch (Exception e) {
                cLog.warn("WARN",
                          "Exception while registering property listener for PMI task." +
                          getServerInfo().getAdminServerName());
            }
        } catch (Exception e) {
            cLog.warn("WARN", "Exception while starting PMI task."+ getServerInfo().getAdminServerName());
        }
    }
 
    /**
     * Each cancel has its own try, so a failure in one still lets the other run and the gateways
     * get cleared. The listener is unregistered and clean runs even if the first block fails.
     */
    public void stop() {
        try {
            getServerInfo().stop();
            try {
                timerTask.cancel();
            } catch (Throwable t) {
            }
            try {
                // Cancelling the timer, not just the task, means a later start goes through the
                // IllegalStateException path and builds a new Timer.
                cTimer.cancel();
            } catch (Throwable t) {
            }
            mGateway = null;
            mPsGateway = null;
        } catch (Exception e) {
            cLog.warn("WARN", "Exception while stopping Adapter task");
        }
        try {
            unRegisterPropListener();
        } catch (Exception e) {
            cLog.warn("WARN", "Exception while unregistering property listener for Adapter task");
        }
        super.clean();
    }

    /**
     * Cancels only the current task and keeps the timer, then schedules a fresh task with zero
     * delay, so a poll runs at once with the newly read period.
     */
    private void reschedule() {
        try {
            timerTask.cancel();
        } catch (Exception e) {
            cLog.warn("WARN","Exception while stopping Adapter task." + getServerInfo().getAdminServerName());
        }
        try {
            try {
                timerTask = new AdapterTimerTask(this);
                cTimer.scheduleAtFixedRate(timerTask, 0, getSleepTime());
            } catch (IllegalStateException ill) {
                cLog.warn("WARN", "Received illegal state while scheduling PMI task.");
                try {
                    cTimer.cancel();
                } catch (Exception t) { }
                timerTask = new AdapterTimerTask(this);
                cTimer = new Timer(true);
                cTimer.scheduleAtFixedRate(timerTask, 0, getSleepTime());
            }
        } catch (Exception e) {
            cLog.warn("WARN","Exception while starting PMI task."+ getServerInfo().getAdminServerName());
        }
    }
 
    /**
     * Every property change reschedules, whatever its name or value; the period is read again
     * inside reschedule.
     */
    public void updatePmiProperty(String propName, String propValue) {
        reschedule();
    }
 
  
    /**
     * Uses the polling property in seconds, falling back to the server info's sleep time; for
     * example 30 gives a 30000 ms period. Changes take effect only on the next schedule.
     */
    public long getSleepTime() {
        return Configurator.getInstance().getPropertyLong(getPmiPollingPropName(),
                                                          getServerInfo().getSleepTime()) * 1000;
    }

    /**
     * Every failure, even an Error, is caught, because an exception escaping a TimerTask would end
     * the Timer thread and stop all later polls.
     */
    public void pollPmiInfo() {
        try {
            boolean getActivityData = false;
            long currentTime = System.currentTimeMillis();
            // activity data is collected when the archive is empty or its newest record is a polling interval old
            if (getServerInfo().getPmiInfoArchive().size() == 0) {
                getActivityData = true;
            } else {
                ArrayList archive = getServerInfo().getPmiInfoArchive();
                // Element 0 is taken as the newest record. For example, with a 60-second sleep
                // time and a record 45 s old, diffTime is 45000, which is below 60000, so no
                // activity data is fetched.
                PmiThroughputRecord lastRecord = (PmiThroughputRecord)archive.get(0);
                long diffTime = currentTime - lastRecord.getTime().getTime();
                if (diffTime >= getServerInfo().getSleepTime() * 1000) {
                    getActivityData = true;
                }
            }
            // The flag tells the agent whether to gather activity data; the summary still drives
            // all the sends below, whichever way it is set.
            PerfSummary perfSummary =
                    PmiAgentFactory.getInstance().getPerfSummary(getServerInfo().getOctigateId(), getActivityData);
            if (getActivityData) {
                if (perfSummary != null) {
                   ConnectionPoolInfo[] poolList = perfSummary.getConnectionPools();
                   long doVerbForThroughput = 0L;
                   long pollForEventsThroughput = 0L;
                   long serializationRespTime = 0L;
                   long deserializationRespTime = 0L;
                   // Picks four pools by exact name and reads each one's active connection count
                   // as a throughput or response-time figure. Other names are ignored, and a name
                   // that is absent leaves its figure at 0.
                   for (int i = 0; poolList != null && i < poolList.length; i++) {
                        ConnectionPoolInfo connPoolInfo = poolList[i];
                        String name = connPoolInfo.getName();
                        if (name.compareTo("doverbfor") == 0) {
                            doVerbForThroughput = connPoolInfo.getActiveConnectionsCount();
                        } else if (name.compareTo("pollforevents") == 0) {
                            pollForEventsThroughput = connPoolInfo.getActiveConnectionsCount();
                        } else if (name.compareTo("serialization") == 0) {
                            serializationRespTime = connPoolInfo.getActiveConnectionsCount();
                        } else if (name.compareTo("deserialization") == 0) {
                            deserializationRespTime = connPoolInfo.getActiveConnectionsCount();
                        }
                    }
                    // An archive record is added only on cycles that asked for activity data,
                    // which keeps the age check above tied to the polling interval.
                    PmiThroughputRecord record =
                        new PmiThroughputRecord(new Date(currentTime), doVerbForThroughput, pollForEventsThroughput,
                                          serializationRespTime, deserializationRespTime);
                    if (getServerInfo() != null) {
                        getServerInfo().addToArchive(record);
                    }
                } else {
                    cLog.debugMessage("PerfSummary is null");
                }
            }
            // Without a summary there is nothing to report this cycle.
            if (perfSummary == null) {
                return;
            }
            // The visitor, trap and AA destinations are all fed from the same summary and the same
            // currentTime, in this order.
            updateVisitorPmiStats(perfSummary);
            sendDataToTrap(perfSummary);
            sendPlatformCpuToTrap(perfSummary.getCPUUtilization());
            sendJvmCpuToTrap(perfSummary.getJVMCPUTime());
            sendDataToAA(perfSummary, currentTime);
            PmiAgentFactory.getInstance().getCommandAgent(mProbeId);
        } catch (Throwable e) {
            try {
                cLog.error("ERROR", e);
                cLog.debugMessage("" + e);
                cLog.debugMessage("Exception: having trouble getting PMI info from:");
                cLog.debugMessage("Broker       : " + getServerInfo().getAdminServerName());
                cLog.debugMessage("App Server : " + getServerInfo().getAppServerName());
		    } catch(Throwable logError) {
		        e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Looks up the visitor lazily, like the gateways; if none exists the stats are dropped without
     * a warning.
     */
    private void updateVisitorPmiStats(PerfSummary perfSummary) {
        if (psVisitor == null) {
            psVisitor = BasePsVisitor.getInstanceForServer(pmiServerInfo.getOctigateId());
        }
        if (psVisitor != null) {
            psVisitor.setPmiProbeStats(perfSummary.getJVMCPUTime(), perfSummary.getPagingRate(),
                                       perfSummary.getSessionCount(), perfSummary.getFreeMemory(),
                                       perfSummary.getTotalMemory(), null);
        }
    }

    /**
     * Sends one percent-used value for each execute queue, keyed by the queue's name, when a trap
     * gateway exists. A cast or remote failure stops the rest of the loop and is logged.
     */
    void sendThreadPoolToTrap(cai commandAgent) {
        		try {
                cLog.debugMessage(" SendThreadPoolToTrap -- Enter ");
                Set threadPoolSet = commandAgent.getExecuteQueues();
                SRData pctUsed;
                Iterator threadPools = threadPoolSet.iterator();
                while (threadPools.hasNext()) {
                    ExecuteQueue threadPool = (ExecuteQueue)threadPools.next();
                    ThreadPoolAdaptor tpAdaptor = new ThreadPoolAdaptor(threadPool);
                    // ThreadPoolAdaptor works out the percentage from the queue; the idle and
                    // total counts appear only in the debug output.
                    double pctUsedDbl = tpAdaptor.getPercentMaxUsed();
      
                    if (cLog.isDebugEnabled()) {
                        cLog.debugMessage(
                                "PmiTask.sendThreadPoolToTrap -- ExecuteQueue " + threadPool.getName() +
                        " Idle count = " + threadPool.getThreadIdleCount() +
                        " ; Current Count = " + threadPool.getThreadTotalCount() +
                        " % used = " +
                        pctUsedDbl);
                    }
                    pctUsed = new SRData("threadPool.percentUsed", pctUsedDbl);
                    if (mPsGateway != null) {
                        mPsGateway.sendComponentResource(pctUsed, threadPool.getName());
                    }
                }
            } catch (ClassCastException castExc) {
      		        cLog.error("ERROR", castExc);
		     } 
      catch (RemoteException remoteExc) {
       		    cLog.error("ERROR", remoteExc);
      }
			finally {
		        cLog.debugMessage(" SendThreadPoolToTrap -- Exit ");
       }
     }
    
    /**
     * Sent as a server-level resource; if no trap gateway exists the value is dropped without a
     * message.
     */
    void sendPlatformCpuToTrap(double cpuUtilization) {
        SRData platformCpu = new SRData("cpu.usage.platform", cpuUtilization);
        if (cLog.isDebugEnabled()) {
            cLog.debugMessage("PmiTask.sendPlatformCpuToTrap -- cpu.usage.platform Value is " +
                              cpuUtilization);
        }
        if (mPsGateway != null) {
            mPsGateway.sendServerResource(platformCpu);
        }
    }
 
    /**
     * Same pattern as the platform CPU value, under the cpu.usage.jvm key.
     */
    void sendJvmCpuToTrap(double pctUsage) {
        SRData jvmCpuData = new SRData("cpu.usage.jvm", pctUsage);
        if (cLog.isDebugEnabled()) {
            cLog.debugMessage("Sending cpu.usage.jvm percent usage to Traps " + pctUsage);
        }
        if (mPsGateway != null) {
            mPsGateway.sendServerResource(jvmCpuData);
        }
    }

    /**
     * If the agent returns null, the fetch is tried again on the next call. Once cached, the heap
     * limits are sent again on every call.
     */
    void sendJREInfoToTrap(cai commandAgent) {

        try {
            if (mJREInfo == null) {
                mJREInfo = commandAgent.getJREInfo();
            }
            if (mJREInfo != null && mPsGateway != null) {
                SRData maxHeap = new SRData("MAX_HEAP_SIZE", mJREInfo.getMaximumHeapSize());
                mPsGateway.sendServerResource(maxHeap);
                SRData minHeap = new SRData("MIN_HEAP_SIZE", mJREInfo.getMinimumHeapSize());
                mPsGateway.sendServerResource(minHeap);
                if (cLog.isDebugEnabled()) {
                    cLog.debugMessage("Sending JRE Constants MAX HEAP  " + mJREInfo.getMaximumHeapSize() +
                                      " MIN HEAP " + mJREInfo.getMinimumHeapSize());
                }
            }
        } catch (RemoteException remoteExc) {
            cLog.error("ERROR", remoteExc);
        }
    }

    /**
     * Tries the gateway lookup again first; the two memory values are sent even when the pool
     * array is null.
     */
    private void sendDataToTrap(PerfSummary perfSummary) {
        if (mPsGateway == null && pmiServerInfo != null ) {
            mPsGateway = PsGateway.getInstanceForServer(pmiServerInfo.getOctigateId());
        }
        if (mPsGateway != null) {
            mPsGateway.sendServerResource(new SRData("jvmRuntimeModule.freeMemory", perfSummary.getFreeMemory()));
            mPsGateway.sendServerResource(new SRData("jvmRuntimeModule.totalMemory", perfSummary.getTotalMemory()));
            SRData avgWaitTime, concurrentWaiters, percentUsed, faults, poolSize;
            ConnectionPoolInfo[] poolInfo = perfSummary.getConnectionPools();
            if (poolInfo == null)
                return;
            // Each pool yields five component resources keyed by the pool name; poolSize here is
            // the active connection count, not the capacity.
            for (int i = 0; i < poolInfo.length; i++) {
                if (cLog.isDebugEnabled()) {
                    cLog.debugMessage("Sending JDBC Pool information for Pool " + poolInfo[i].getName());
                }
                avgWaitTime =
                    new SRData("connectionPoolModule.avgWaitTime", poolInfo[i].getAverageWaitTime());
                mPsGateway.sendComponentResource(avgWaitTime, poolInfo[i].getName());
                concurrentWaiters =
                    new SRData("connectionPoolModule.concurrentWaiters", poolInfo[i].getWaitersCount());
                mPsGateway.sendComponentResource(concurrentWaiters, poolInfo[i].getName());
                percentUsed =
                    new SRData("connectionPoolModule.percentUsed", poolInfo[i].getPercentUsed());
                mPsGateway.sendComponentResource(percentUsed, poolInfo[i].getName());
                faults = new SRData("connectionPoolModule.faults", poolInfo[i].getFailuresCount());
                mPsGateway.sendComponentResource(faults, poolInfo[i].getName());
                poolSize =
                    new SRData("connectionPoolModule.poolSize", poolInfo[i].getActiveConnectionsCount());
                mPsGateway.sendComponentResource(poolSize, poolInfo[i].getName());
            }
        } else {
            if(getServerInfo() != null)
            	cLog.warn("WARN","Unable to get PS Gateway for server "+getServerInfo().getAppServerName());
            else
            	cLog.warn("WARN","Unable to get access server info");
        }
    }

    /**
     * Builds one record for all pools combined. An unavailable AA gateway or server info only logs
     * a warning.
     */
    private void sendDataToAA(PerfSummary perfSummary, long currentTime) {
        if (getServerInfo() != null) {
            PmiStatRecord statRecord = new PmiStatRecord();
            statRecord.setProbeId(getServerInfo().getOctigateId());
            statRecord.setCurrentTime(new Timestamp(currentTime));
            statRecord.setJvmFreeMemory(perfSummary.getFreeMemory());
            // Used memory is total minus free; for example 512 and 128 give 384.
            statRecord.setJvmMemoryUsed(perfSummary.getTotalMemory()-perfSummary.getFreeMemory());            
            statRecord.setJVMCPU(perfSummary.getJVMCPUTime());
            statRecord.setSystemCPU(perfSummary.getCPUUtilization());                       
                    
            ConnectionPoolInfo[] poolInfo = perfSummary.getConnectionPools();
            if (poolInfo != null) {

            	int poolsize = 0;
            	int concurrentWaiters= 0;
            	int avgWaitTime = 0;
            	int faults = 0;
            	double percentPoolUsage = 0;
            	int size = poolInfo.length;
                // Waiters and faults are summed, and pool size is the sum of maximum capacities,
                // unlike the trap path, which sends the active count.
                for (int i = 0; i < size; i++) {
                	poolsize += poolInfo[i].getMaxCapacity();
                	concurrentWaiters +=  poolInfo[i].getWaitersCount();
                    avgWaitTime += poolInfo[i].getAverageWaitTime();
                    faults += poolInfo[i].getFailuresCount();
                    percentPoolUsage += poolInfo[i].getPercentUsed();                	                    
                } //end for 
                // With an empty array the pool fields are never set, which also avoids dividing by
                // zero below.
                if(size > 0) {
                	statRecord.setPoolSize(poolsize);
                	statRecord.setConcurrentWaiters(concurrentWaiters);
                	statRecord.setFaults(faults);
                	// Integer average: waits of 10 and 25 give 35/2 = 17.
                	statRecord.setAverageWaitTime(avgWaitTime/size);
                	// The percentage average is truncated: 40.0 and 75.5 give 57.75, stored as 57.
                	statRecord.setPercentPoolUsage((int)(percentPoolUsage/size));
                    
                } //end if
                
            }  //end if 

	        // The AA gateway lookup is retried every cycle until it succeeds, so a visitor that
	        // appears later is picked up.
	        if (mGateway == null) {
	            if(psVisitor == null) {
	                psVisitor = BasePsVisitor.getInstanceForServer(mProbeId);                
	              }
	            if(psVisitor != null) {
	                mGateway = psVisitor.getAaGateway();
	              }
     	    } 
            if(mGateway != null) {
            		mGateway.sendPmiData(statRecord);
            } else {
           	 cLog.warn("WARN","Unable to get AA Gateway for server "+getServerInfo().getAppServerName());       	
           }
        } else {
       	 cLog.warn("WARN","Unable to acces Server Info !!!");       	
       } 
    } //end private void sendDataToAA

    /**
     * Static nested task holding an explicit owner reference; each timer tick runs one poll.
     */
    static class AdapterTimerTask extends TimerTask {
        private final AdapterTask adapterTask;

        AdapterTimerTask(AdapterTask adapterTask) {
            this.adapterTask = adapterTask;
        }
        public void run() {
            try {
                adapterTask.pollPmiInfo();
            } catch (Exception e) {
                try {
                    cLog.error("ERROR", e);
                    cLog.debugMessage("" + e);
                    cLog.debugMessage("Exception: having trouble getting PMI info from:");
                    cLog.debugMessage("Broker       : " + adapterTask.getServerInfo().getAdminServerName());
                    cLog.debugMessage("App Server : " + adapterTask.getServerInfo().getAppServerName());
                } catch(Throwable logError) {
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
