/*
 * Resets the sinks of several queued producers on a repeating schedule, but only when the
 * configuration enables load balancing for the archive agent. getInstance hands out one lazily
 * created object, and startTimer reads the start and delay values from Configurator and schedules
 * a task on a daemon Timer. On each run the task walks the active servers and resets each server's
 * request-queue producer. It resets the PMI-queue producer only for the first server in the list,
 * and then it resets the trap archive producer and the heap producer.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.publish.trap.ArchiveQueueHandle;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AAProducerResetTimer {
    public static final String COPYRIGHT="Licensed Materials - Property of Example Vendor\n" +
    		                           "5724-L62\n\n" + 
    		                           "(C) Copyright Example Vendor Ltd. 2004 All Rights Reserved.\n\n" + 
    		                           "US Government Users Restricted Rights - Use, duplication or\n" + 
    		                           "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n\n"  + 
    		                           "@(#)" + "20  1.3  ppe.publish/src/java/com/welnomex/publish/AAProducerResetTimer.java, am_ppe.publish, claret, 20060328161511 4/7/05 01:52:02" + "\n";

    public static Log cLog=new Log(AAProducerResetTimer.class);
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static AAProducerResetTimer mResetTimer=null;

    /**
     * Assigned only when the load-balancing flag is true, so it stays null while the feature is
     * off.
     */
    Timer resetTimer;

    private AAProducerResetTimer()
    {
    }

    public static AAProducerResetTimer getInstance()
    {
        if(mResetTimer!=null)
           return mResetTimer;
        mResetTimer=new AAProducerResetTimer();
        return mResetTimer;

    }

    public void startTimer()
    {
        try
        {
            AAProducerResetTimerTask timerTask=
                    new AAProducerResetTimerTask(this);
            // The flag is read again on every startTimer call; when it is false, the task built
            // above is dropped and nothing is scheduled.
            boolean enableAALoadBalancing = Configurator.getInstance().getPropertyBoolean(Configurator.ENABLE_AA_LOADBALANCING, Configurator.ENABLE_AA_LOADBALANCING_DEFAULT);
            cLog.info("INFO","Got : " + enableAALoadBalancing + " For AA Loadbalancing");
            if(enableAALoadBalancing)
            {
                long startTime = Configurator.getInstance().getPropertyLong(Configurator.AA_LOADBALANCING_CONNECTION_START, Configurator.AA_LOADBALANCING_CONNECTION_START_DEFAULT);
                long delay = Configurator.getInstance().getPropertyLong(Configurator.AA_LOADBALANCING_CONNECTION_DELAY, Configurator.AA_LOADBALANCING_CONNECTION_DELAY_DEFAULT);
                // A daemon timer thread does not keep the JVM alive on its own.
                resetTimer=new Timer(true);
                cLog.info("INFO" , "Starting AAProducerResetTimer: startTime: " + startTime + " Delay: " + delay);
                // Both configured values are minutes converted to milliseconds, so start 5 and
                // delay 30 give a first run after 300000 ms and then a run every 1800000 ms,
                // measured from the previous run's actual start.
                resetTimer.schedule(timerTask, startTime*60*1000,delay*60*1000);
            }
        }catch(Exception e)
        {
            // Configuration or scheduling failures are only logged, and the caller is never told
            // that the timer did not start.
            cLog.warn("WARN","got exception while starting AAResetTimer : "+e);
        }
    }

    static class AAProducerResetTimerTask extends TimerTask
    {
        private final AAProducerResetTimer owner;

        AAProducerResetTimerTask(AAProducerResetTimer owner)
        {
            this.owner = owner;
        }

        public void run()
        {

            cLog.info("INFO", "Resetting the AA Producer queues");
            final ArrayList probeServers = BasePsVisitor.getActiveServers();
            for(int count=0;count < probeServers.size() ; count++)
            {
                final String probeId=(String)probeServers.get(count);
                final BasePsVisitor psVisitor=BasePsVisitor.getInstanceForServer(probeId);
                // A server with no visitor is skipped, and if that server is at index 0 no PMI
                // reset happens in this run, because every later index is nonzero.
                if(psVisitor ==null)
                {
                    continue;
                }
                final AaGateway aaGateWay = psVisitor.getAaGateway();
                QueuedProducer producer = (QueuedProducer) aaGateWay.getProducer(AaGateway.AA_REQUEST_QUEUE_TYPE);
                if(producer !=null)
                  producer.resetProducerSink();

                if(count !=0) //Only the first active server resets the Pmi producer
                    continue;

                producer = (QueuedProducer) aaGateWay.getProducer(AaGateway.AA_PMI_QUEUE_TYPE);
                if(producer != null)
                  producer.resetProducerSink();
            }

            // These shared producers are reset once per run, even when the server list is empty.
            final QueuedProducer trapArchiveProducer = ArchiveQueueHandle.getQueuedProducer();
            if(trapArchiveProducer!=null)
                trapArchiveProducer.resetProducerSink();

            final QueuedProducer heapProducer = AAHeapGateWay.getInstance().getHeapProducer();
            if(heapProducer!=null)
                heapProducer.resetProducerSink();
        }

    }

}
