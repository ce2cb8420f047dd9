/*
 * Sends probe statistics, once a minute by default, to the archive agent's "availability" queue
 * from one background thread. start launches EnqueueThread, which first tries to get a producer
 * and then calls pushData and sleeps sleepTime in a loop. When stop sets the finish flag and
 * interrupts the thread, the loop ends and the producer is closed. Producers come from
 * createProducer, which pings the cached archive agent service or looks it up through a
 * process-wide LookupAgent, and recoverProducer retries that step until it succeeds. The fields
 * avmProducer and mAaService are read and replaced only by methods that run on the enqueue thread.
 */
package com.welnomex.publish;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;
import com.welnomex.archiveagent.ArchiveAgentExceptionInvalidQueueType;
import com.welnomex.archiveagent.ArchiveAgentService;
import com.welnomex.archiveagent.Producer;
import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.model.ProbeStatsRecord;

public class AVMDataSource 
{
    private static final String COPYRIGHT =
 	"(c) 2002-2003 Sample Software Ltd.\n" +
 	"All Rights Reserved\n";

     private static Log cLog=new Log(AVMDataSource.class);
     /**
      * Volatile so that the unlocked check in getInstance sees a fully built object published by
      * createInstance.
      */
     private static volatile AVMDataSource instance=null;
     private Producer avmProducer;
     private String mQueueType="availability";
     /**
      * Incremented each time a producer was available, even when an empty map meant nothing was
      * enqueued.
      */
     private int mNumSent =0;
     private AVMProbeStatsService probeStatsService = null;
     private ArchiveAgentService mAaService;
     private static LookupAgent cLookupAgent;
     /**
      * Milliseconds between pushes.
      */
     private long sleepTime = 60000;
     private EnqueueThread enqueueThread=null;
     /**
      * Holds the last record built and is overwritten on every push.
      */
     private ProbeStatsRecord record;

     private AVMDataSource()
     {
         // The thread is built once per instance, and a Thread can be started only once, so a
         // second start call throws IllegalThreadStateException.
         enqueueThread=new EnqueueThread(this);
         probeStatsService = new AVMProbeStatsService();
     }

     public static AVMDataSource getInstance()
     {
        // The fast path takes no lock, and createInstance checks again under the class lock so
        // that only one instance is built.
        if(instance==null)
	{
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance()
    {
        if(instance==null)
        {
            instance=new AVMDataSource();
        }
    }

    public void start()
    {
        enqueueThread.startThread();
    }

    public void stop()
    {
        enqueueThread.stopThread();
    }

    private static class EnqueueThread extends Thread
    {
        volatile boolean mFinished;

        private final AVMDataSource owner;

        private EnqueueThread(AVMDataSource owner)
        {
            this.owner = owner;
            mFinished=false;
        }

        public void startThread()
        {
            mFinished=false;
            start();
        }

        public void stopThread()
        {
             mFinished=true;
             // The interrupt cuts short the sleep in run; that exception is swallowed, and the
             // loop then sees mFinished and exits.
             interrupt();
        }

        public void run()
        {
            try
            {
                // A failure here is ignored because pushData calls recoverProducer when the
                // producer is still null.
                if(owner.avmProducer==null)
                  owner.avmProducer =owner.createProducer(owner.mQueueType);
            }catch(Throwable t)
            {
                //Do nothing
            }

            try
            {
                while(!mFinished)
                {
                    try
                    {
                       owner.pushData();
                       Thread.sleep(owner.sleepTime);
                    } catch(Throwable t)
                    {
                        //Do Nothing
                    }
                }
            }finally{
               // Runs once the loop exits, so the producer is closed only after the final push
               // attempt.
               owner.close();
            }
        }
   }


    private void pushData()
    {
        try
        {
            // recoverProducer blocks and retries until a producer exists, so this call can wait
            // indefinitely while the archive agent is unreachable.
            if(avmProducer == null)
                recoverProducer();

            if (avmProducer != null) 
            {
                record = probeStatsService.update();
                // An empty map, from no active servers or no usable visitors, is not enqueued.
                if(record.getProbeStatsMap().size() > 0) {
                    avmProducer.enqueue(record);
                }
                mNumSent++;
            }
        }catch(ArchiveAgentExceptionCommunication aaExc)
        {
            try{
                    cLog.error("ERROR", aaExc);
            }catch(Throwable b){
                /* No Operation */
            }
            try{
               recoverProducer();
            }catch(InterruptedException e){
                // Setting the interrupt flag again makes the next Thread.sleep in run throw at
                // once, so the loop checks mFinished again without waiting.
                Thread.currentThread().interrupt();
                cLog.error("ERROR", "Exception ocuured in recover producer");
                cLog.error("ERROR", e);
            }
            catch(Throwable t){
               cLog.error("ERROR", "Exception ocuured in recover producer"); 
               cLog.error("ERROR", t); 
            }
        }catch(InterruptedException e){
            Thread.currentThread().interrupt();
            try{
              cLog.error("ERROR", e);
            }catch(Throwable b){
                /* No Operation */
            }
        } 
        catch(Throwable t){
            try{
              cLog.error("ERROR", t);
            }catch(Throwable b){
               /* No Operation */
            }
        }
    }

    private void close()
    {
        try
        {
            if(avmProducer != null)
            {
                avmProducer.close();
                // Clearing the field makes a repeated close do nothing.
                avmProducer=null;
            }
        }catch(Throwable closeExc)
        {
            closeExc.printStackTrace(System.err);
            try{
                 cLog.error("ERROR", closeExc);
            } catch(Throwable t) { /* No Operation */ }
        }
    }

    private void recoverProducer() throws InterruptedException 
    {
        // The value is passed straight to Thread.sleep, so it is taken as milliseconds between
        // attempts.
        long recoverTime  = Configurator.getInstance().getPropertyLong(AaGateway.RECHECK_TIME_PROP, AaGateway.DEFAULT_RECHECK_TIME);
            while (true) {
                // The field is cleared first, so the loop keeps retrying until createProducer
                // returns a producer.
                avmProducer = null;
                avmProducer = createProducer(mQueueType);
                if (avmProducer != null) {
                    return;
                }
            Thread.sleep(recoverTime);
        }
    }

    /**
     * Class-level locking creates only one LookupAgent per process; a failed creation leaves the
     * field null, so the next call tries again.
     */
    private static synchronized LookupAgent getLookupAgent() 
    {
        if(cLookupAgent == null)
        {
            try 
            {
                cLog.debugMessage(" Creating LookupAgent");
                cLookupAgent = LookupAgentFactory.getInstance ().getLookupAgent();

            }catch(KernelException kernelExc)
            {cLog.error("ERROR", kernelExc); return null;}
        } return cLookupAgent;
    }

    private ArchiveAgentService lookupAaService() 
    {
        try
        {
            LookupAgent lookupAgent = AVMDataSource.getLookupAgent();
            if(lookupAgent == null) {
               try {
                 cLog.error("ERROR", "LookUpAgent is null");
               }catch(Exception e) {}
                return null;
            }

            ServiceAttribute serviceAttribute = new ServiceAttribute("ARCHIVEAGENT", null);
            ServiceProxy proxy = null;
            proxy = lookupAgent.lookup(serviceAttribute);
            if (proxy == null) 
            {
                return null;
            }
            return (ArchiveAgentService)proxy.getService();
        }catch(KernelException kernelExc)
            {cLog.error("ERROR", kernelExc); return null; }
    }

    /**
     * Works in three stages: ping the cached service and drop it on any failure, look it up again
     * if it is missing, then ask the service for a producer of queueType. A NullPointerException
     * during lookup is logged and falls through, so a service assigned before the exception is
     * still used. Any other failure returns null, which callers treat as "retry later".
     */
    private Producer createProducer(String queueType)
    {
        if (mAaService != null) 
        {
            try
            {
                mAaService.ping();
            }catch(Throwable t){ mAaService = null; }
        }

        if (mAaService == null)
        {
            try
            {
               mAaService = lookupAaService();
                if (mAaService != null)
                {
                    mAaService.setComponentID(Configurator.getInstance().getComponentId());
                    cLog.info("INFO","AVMDataSource: Setting AA Service " + mAaService + " to PS ID " + Configurator.getInstance().getComponentId());
                }
            }catch(java.lang.NullPointerException e) { cLog.error("ERROR",e);
            }catch(Throwable t) { cLog.error("ERROR",t); return null; }
        }

        if (mAaService != null) 
        { 
            try
            {
                Producer producer = mAaService.getProducer(queueType);
                cLog.info("INFO","AVMDataSource.createProducer() : Created producer " + producer +" for queue type " + queueType);
                return producer;
            } catch(ArchiveAgentExceptionInvalidQueueType aa) {
                cLog.error("ERROR", aa); return null;
            }catch(ArchiveAgentExceptionCommunication aa) {
                // Clearing the cached service forces a new lookup on the next call, instead of
                // reusing a service that cannot be reached.
                cLog.error("ERROR", aa); mAaService = null; avmProducer=null;
                return null;
            }catch(Throwable t) {
                cLog.error("ERROR", t); return null;
            }
        }
        cLog.debugMessage("AVMDataSource.createProducer() : Unable to create producer for queue type "+queueType);
        return null;
    }
}
