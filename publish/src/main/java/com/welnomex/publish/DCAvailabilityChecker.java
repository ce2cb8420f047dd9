/*
 * Polls each registered probe id to see whether its data collector has appeared in the kernel
 * lookup service, and gives up after a fixed number of tries. One shared Timer runs one fixed-rate
 * task per probe. mProbeMap maps each probe id to its task so that unRegisterProbe can cancel it,
 * and the task ends itself through that same method. Each run finds the probe's data source,
 * checks its socket, then looks up a PPECONTROLLER service for the probe. A found stub, a missing
 * data source, a dead socket or an unexpected exception unregisters the probe, while a missing
 * stub or a kernel exception waits for the next tick.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.common.util.StringUtil;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class implements the availability checker which checks the
 * availability periodically of all the DC's for all the probes
 * it's managing.
 */

public class DCAvailabilityChecker {

    private static Log cLog = new Log(DCAvailabilityChecker.class);
    
    /**
     * A single Timer thread runs the tasks of every registered probe one after another, so a slow
     * check delays the others.
     */
    Timer mTimer;
    
    /**
     * Keyed by probe id, holding the DCAvailabilityTimerTask scheduled for it; an entry exists
     * only while that probe's task is meant to keep running.
     */
    Hashtable mProbeMap = new Hashtable();
    
    // In millis
    long              mInitialDelay;
    long              mInterval;

    static DCAvailabilityChecker instance;
    
    private DCAvailabilityChecker() {
        mTimer = new Timer();
        // Both timings are read once, when the singleton is built, so later changes to these
        // properties do not affect already running or new tasks.
        mInitialDelay = Configurator.getInstance().getPropertyLong("availabilityCheckInitialDelay", 30000);
        mInterval = Configurator.getInstance().getPropertyLong("availabilityCheckInterval", 120000);
    }

    public static synchronized DCAvailabilityChecker getInstance(){
        if(instance == null)
            instance = new DCAvailabilityChecker();

        return instance;
    }

    /**
     * Scans every socket address the factory knows and returns the first data source whose WAS
     * name carries an id equal to aProbeID. It returns null when no address matches or when a data
     * source, its name or its id is null.
     */
    public IProbeDataSource getDataSource(String aProbeID) {
        ProbeDataSourceFactory pdsFactory = ProbeDataSourceFactory.getInstance();
        ArrayList socketAddrs = pdsFactory.getSocketAddresses();
        
        for(int i=0;i<socketAddrs.size();i++) {
            String ipAddr = (String)socketAddrs.get(i);
            IProbeDataSource dataSource = ProbeDataSourceFactory.getInstance().getDataSource(ipAddr);
            if(dataSource != null) {
                WasName wasName = dataSource.getWasName();
                if(wasName != null) {
                    if(wasName.getOctigateId() != null) {
                        if(wasName.getOctigateId().equals(aProbeID)) {
                            return dataSource;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    public Set getProbeIdSet(){
        if(mProbeMap != null){
            // This is the live key view of the Hashtable, so it changes as probes are registered
            // and unregistered.
            return mProbeMap.keySet();
        }
        
        return null;
    }
    
    public synchronized void registerProbe(String probeId) {
        cLog.info("INFO", new StringBuffer().append("Trying to register the probe : ").append(probeId).toString());
        
        DCAvailabilityTimerTask task = null;
        try {
            // An empty id or a probe that is already registered is ignored, so each probe has at
            // most one task.
            if(StringUtil.isEmpty(probeId) || mProbeMap.containsKey(probeId)) {
                cLog.info("INFO", new StringBuffer().append("This probe is already registered or null, so returning : ")
                        .append(probeId).toString());
                return;
            }

            task = new DCAvailabilityTimerTask(this);
            task.mProbeId = probeId;
            // With the defaults the first check runs after 30 s and then every 120 s. A negative
            // delay or a non-positive interval from configuration makes this throw
            // IllegalArgumentException, which the catch below logs.
            mTimer.scheduleAtFixedRate(task,
                mInitialDelay,
                mInterval);

            // The entry is added only after scheduling succeeds, so a failed schedule leaves the
            // probe unregistered and a later call may try again.
            mProbeMap.put(probeId, task);
            
        } catch (Exception ex) {
            if(task != null) {
                task.cancel();
                mProbeMap.remove(probeId);
            }
            cLog.error("ERROR", new StringBuffer().append("Exception while registering the probe: ")
                    .append(probeId).append(ex).toString());
        }
    }
    
    public synchronized void unRegisterProbe(String probeId) {
        cLog.info("INFO", new StringBuffer().append("Trying to unRegister the probe : ").append(probeId).toString());
        
        // Removing before cancelling lets the task call this method on itself. Cancelling stops
        // future runs but lets a run already in progress finish.
        Object obj = mProbeMap.remove(probeId);
        if(obj != null) {
            ((DCAvailabilityTimerTask)obj).cancel();
        } else {
            cLog.info("INFO", new StringBuffer().append("This probe is  not registered or unRegistered already, so returning : ")
                .append(probeId).toString());
        }
    }

    static class DCAvailabilityTimerTask extends TimerTask {

        private final DCAvailabilityChecker checker;

        public String mProbeId;
        
        int count;

        DCAvailabilityTimerTask(DCAvailabilityChecker checker) {
            this.checker = checker;
            count = 0;
        }

        public void run() {
            
            cLog.info("DEBUG", new StringBuffer().append("Checking for the probeId: ").append(this.mProbeId).toString());
            // count is tested before it is incremented, so runs one to seven pass and the eighth
            // run, at 30 s + 7 × 120 s = 870 s with the default timings, only unregisters the probe.
            if(count++ > 6) {
                cLog.info("DEBUG", new StringBuffer().append(" The no. of times to check for this DC is reached: ")
                    .append(this.mProbeId).toString());
                checker.unRegisterProbe(this.mProbeId);
                return;
            }
            // registerProbe rejects empty ids, so this only fires if mProbeId is changed on the
            // public field; it cancels without removing any map entry.
            if (StringUtil.isEmpty(mProbeId)) {
                cancel();
                return;
            }
            try {
                // First retrieve the probe data source for the given probeID
                IProbeDataSource dataSource = null;
                dataSource = checker.getDataSource(this.mProbeId);
                
                if(dataSource == null) {
                    cLog.info("INFO", new StringBuffer().append("There is no datasource for the probe: ")
                        .append(this.mProbeId).toString());
                    checker.unRegisterProbe(this.mProbeId);
                    return;
                }
                
                // If the data source is up, then get the socket corresponding to
                // the datasource to see if that socket is alive
                Socket socket = dataSource.getSocket();
                
                // A dead socket stops the data source before the probe is dropped, since no
                // collector can be reached through it.
                if(socket == null || !psHelper.isSocketValid(socket)) {
                    cLog.info("INFO", new StringBuffer().append("Socket is invalid or null for the probe: ")
                        .append(this.mProbeId).toString());
                    dataSource.stopDataSource();
                    checker.unRegisterProbe(this.mProbeId);
                    return;
                }
                
                // If socket is alive then we need to check the DC's presence
                // in Kernel.
                try {
                    LookupAgent la = LookupAgentFactory.getInstance().getLookupAgent();
                    ServiceProxy sp = la.lookup(
                        new ServiceAttribute("PPECONTROLLER", mProbeId));
                    // A missing stub leaves the task scheduled, so the lookup is retried on the
                    // next interval until the count limit is reached.
                    if(sp == null) {
                        // Nothing to do here, so the task will continue with its normal 
                        // job of checking for availability
                        if(cLog.isDebugEnabled()) {
                            cLog.info("INFO", new StringBuffer().append("No stub for the DC in Kernel, so keep trying: ")
                                .append(mProbeId).toString());
                        }
                        return;
                    }
                    
                    // The stub was found in the Kernel, so the timer task can be cancelled
                    cLog.info("INFO", new StringBuffer().append("Got the DC stub from Kernel for the probe: ")
                        .append(mProbeId).toString());
                    checker.unRegisterProbe(this.mProbeId);
                    return;
                } catch (KernelException aE) {
                    // On a Kernel exception keep the task running
                    // until the limit is reached
                    cLog.warn("WARN", new StringBuffer().append("Got exception from kernel while retrieving the stub for probeId:")
                        .append(mProbeId).append(" ").append(aE).toString());
                    return;
                }
                
            } catch (Exception ex) {
                // Any other exception cancels the task
                cLog.error("ERROR", new StringBuffer().append(
                    "Error while running availability checker for probe, so cancelling this task: ")
                    .append(mProbeId).toString());
                // Unregistering here cancels the fixed-rate task, so an error inside one run stops
                // all later checks for this probe.
                checker.unRegisterProbe(this.mProbeId);
            }
        }
    }

}
