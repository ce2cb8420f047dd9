/*
 * Polls one server's performance summary on a daemon java.util.Timer and forwards the figures two
 * ways: as single SRData values, per server or per component, to a PsGateway, and as one
 * PmiStatRecord per poll to an AaGateway. The constructor looks up both gateways by the server's
 * octigate id, start schedules a PmiTimerTask that calls pollPmiInfo at the rate from
 * getSleepTime, a property change reschedules it, and stop cancels it and clears the gateways.
 * Within a poll, computeAndSendThreadPoolToTrap fills a ThreadPoolInfo that sendDataToAA reads
 * afterwards, so that order must hold. Gateways found null are looked up again later.
 */
package com.welnomex.publish;

import com.welnomex.command.cai;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecuteQueue;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.common.log.Log;
import com.welnomex.model.PmiActivityRecord;
import com.welnomex.model.PmiStatRecord;
import com.welnomex.pmi.PmiAgentFactory;
import com.welnomex.pmi.SRData;
import com.welnomex.publish.trap.PsGateway;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on members inherited from IPmi: getServerInfo, the pmiServerInfo field, the polling
 * property name, the property-listener registration and clean.
 */
public class PmiTask extends IPmi {

    private static final String COPYRIGHT =
        "(c) 2002 Acme Software Inc.\n" +
        "All Rights Reserved\n";

    /**
     * Name of the configured polling period in seconds; getSleepTime reads it and falls back to
     * the server info sleep time.
     */
    public static final String POLLING_PROP="PMI_POLLING_FREQ";

    /**
     * Receives the PmiStatRecord of each poll; taken only from psVisitor, may be null, and is
     * looked up again in start and sendDataToAA.
     */
    private AaGateway mGateway;
    /**
     * Receives every SRData value; each send checks it for null, and stop sets it to null.
     */
    private PsGateway mPsGateway;
    /**
     * Supplies mGateway and receives setPmiProbeStats on each poll that has a summary.
     */
    private BasePsVisitor psVisitor;
    /**
     * Octigate id captured at construction, used for the visitor and command agent lookups.
     */
    private String mProbeId;


    // -------- Members

    private         TimerTask   timerTask = null;
    /**
     * Filled by the first non-null getJREInfo result and then reused on every later poll.
     */
    private         JREInfo     mJREInfo  = null;
    /**
     * Daemon timer, so it does not keep the JVM running; replaced when scheduling finds it
     * cancelled.
     */
    private         Timer       cTimer = new Timer(true);
    /**
     * Static so the nested PmiTimerTask can log through it as well.
     */
    private static  Log         cLog = new Log(PmiTask.class);


    /**
     * Ten seconds, applied only to the first scheduling attempt in start.
     */
    private static final long initial_delay = 1000 * 10;


    /**
     * Scheduling does not happen here; start does it. Either gateway may still be null if its
     * instance for this server does not exist yet.
     */
    public  PmiTask(IPmiServerInfo pmiServerInfo) {
        super( pmiServerInfo );

        // Sets the property name that getSleepTime reads for the period.
        setPmiPollingPropName(POLLING_PROP);

        timerTask = new PmiTimerTask( this );
        mPsGateway = PsGateway.getInstanceForServer(pmiServerInfo.getOctigateId());
        psVisitor = BasePsVisitor.getInstanceForServer(pmiServerInfo.getOctigateId());

         if (psVisitor != null)
            mGateway = psVisitor.getAaGateway();
        mProbeId = pmiServerInfo.getOctigateId();
    }

    /**
     * Schedules polling, looks up missing gateways again, then registers the property listener. A
     * failure in any step is only logged, and later steps may still run.
     */
    public void start(){
        try {
            try
            {
                timerTask = new PmiTimerTask( this );
                // Timer throws IllegalStateException when the timer was cancelled, as after stop,
                // or when the task was already scheduled. A period of zero or less makes it throw
                // IllegalArgumentException instead, which only the outer catch logs.
                cTimer.scheduleAtFixedRate( timerTask, initial_delay, getSleepTime());
            } catch (IllegalStateException ill){
                cLog.warn("WARN", "Received illegal state while scheduling PMI task.");
                // The old timer is cancelled so its thread ends, then a new daemon timer takes a
                // new task; this path starts polling at once, without the ten-second delay.
                try{ cTimer.cancel(); } catch (Exception t){ ;} // clear it out!
                timerTask = new PmiTimerTask(this);
                cTimer = new Timer(true);
                cTimer.scheduleAtFixedRate( timerTask, 0, getSleepTime());
            }

            // Same lookup order as the constructor: visitor first, then the AA gateway from it.
            if(mGateway == null)
            {
               if (psVisitor == null)
                    psVisitor = BasePsVisitor.getInstanceForServer(mProbeId);

               if (psVisitor != null)
                    mGateway = psVisitor.getAaGateway();
            }
            if(mPsGateway == null)
            {
                mPsGateway = PsGateway.getInstanceForServer(getServerInfo().getOctigateId());
            }

            try{
                // A failure here leaves the polling already scheduled in place.
                registerPropListener();
            } catch (Exception e){
                    cLog.warn("WARN", "Exception while registering property listener for PMI task." +
                    getServerInfo().getAdminServerName());
            }
        }
        catch ( Exception e )
        {
            cLog.warn("WARN", "Exception while starting PMI task." +
                      getServerInfo().getAdminServerName());
        }
    }

    /**
     * Order: stop the server info, cancel task and timer, drop both gateways, unregister the
     * listener, then clean. Because the timer is cancelled, a later start goes through the
     * IllegalStateException path.
     */
    public  void stop()
    {
        try
        {
            getServerInfo().stop();
            // Each cancel has its own try so one failure does not skip the other or the gateway
            // reset.
            try {  timerTask.cancel(); }    catch (Throwable t){ ;}
            try {  cTimer.cancel(); }       catch (Throwable t){ ;}
            mGateway = null;
            mPsGateway = null;
        }
        catch ( Exception e )
        {
            cLog.warn("WARN", "Exception while stopping PMI task." +
                      getServerInfo().getAdminServerName());
        }
        // Sits outside the first try so the listener is unregistered even when stopping failed.
        try{
            unRegisterPropListener();
        } catch (Exception e){
            cLog.warn("WARN", "Exception while unregistering property listener for PMI task." +
                      getServerInfo().getAdminServerName());
        }
        super.clean();
    }

    /**
     * Cancels only the current task, keeps the timer, and schedules a new task with the period
     * read anew, running at once. For example a property value of 30 gives a period of 30000 ms.
     */
    private void reschedule(){
        try {
            // Cancelling does not interrupt a run already in progress; that run finishes.
            timerTask.cancel(); // stop current timerTask.
        } catch (Exception e){
                cLog.warn("WARN", "Exception while stopping PMI task." +
                      getServerInfo().getAdminServerName());
        }

        try
        {
            try{

                timerTask = new PmiTimerTask( this );
                cTimer.scheduleAtFixedRate( timerTask, 0, getSleepTime());
            } catch (IllegalStateException ill){
                cLog.warn("WARN", "Received illegal state while scheduling PMI task.");
                try{ cTimer.cancel(); } catch (Exception t){ ;} // clear it out!
                timerTask = new PmiTimerTask(this);
                cTimer = new Timer(true);
                cTimer.scheduleAtFixedRate( timerTask, 0, getSleepTime());
            }
        }
        catch ( Exception e )
        {
            cLog.warn("WARN", "Exception while starting PMI task." +
                      getServerInfo().getAdminServerName());
        }
    }

    /**
     * Name and value are ignored; any property update reschedules, and the new period comes from
     * getSleepTime.
     */
    public void updatePmiProperty( String propName, String propValue )
    {
        reschedule();
    }

    /**
     * Converts seconds to milliseconds: with the property absent and a server sleep time of 60,
     * the result is 60000; with the property set to 15 it is 15000.
     */
    public  long getSleepTime(){
         return Configurator.getInstance().getPropertyLong(
            getPmiPollingPropName(), getServerInfo().getSleepTime()) * 1000;
    }

    /**
     * Decides whether activity data is wanted, fetches one PerfSummary, archives an activity
     * record, then sends every figure to the traps and the AA gateway. Any Throwable is logged
     * here, so the timer thread keeps running.
     */
    public void pollPmiInfo()
    {
        try
        {
            // --- Work out whether we want activity data this time

            boolean getActivityData = false;

            long currentTime = System.currentTimeMillis();

            // An empty archive means no earlier poll stored a record, so activity data is
            // requested.
            if ( getServerInfo().getPmiInfoArchive().size() == 0 )
            {
                // -- First time, always want it
                getActivityData = true;
            }
            else
            {
                // -- Not first time, check polling
                ArrayList archive = getServerInfo().getPmiInfoArchive();
                // Index 0 is taken as the most recent record. The gap is compared with the server
                // info sleep time, not the configured property.
                PmiActivityRecord lastRecord = (PmiActivityRecord)archive.get(0);
                long diffTime = currentTime - lastRecord.getTime().getTime();

                // Example: last record at 100000 ms, now 160000 ms, sleep time 60 gives 60000 >=
                // 60000, so activity data is fetched.
                if ( diffTime >= (getServerInfo().getSleepTime() * 1000))
                {
                    getActivityData = true;
                }
            }

            // -- The big call, does the data gathering
           PerfSummary perfSummary = PmiAgentFactory.getInstance().getPerfSummary(
                                        getServerInfo().getOctigateId(),
                                        getActivityData);

            // A record is archived only when activity data was requested and a summary arrived, so
            // the archive's newest time moves only then.
            if ( getActivityData )
            {
                if (perfSummary != null) { 

                    // -- Add the record
                    PmiActivityRecord record = new PmiActivityRecord(
                            new Date(currentTime),
                            perfSummary.getTotalEJBExecutionCount(), perfSummary.getTotalServletExecutionCount() );
            
                    // -- Add to archive, if we got the object
                    //    Could have sent request to an unstarted server
                    if ( getServerInfo() != null )
                    {
                        getServerInfo().addToArchive( record );
                    }
                } else
                    cLog.debugMessage("PerfSummary is null");
            }

            // With a null summary nothing is sent to either gateway for this poll.
            if ( perfSummary != null )
            {
               updateVisitorPmiStats(perfSummary);
               sendDataToTrap( perfSummary );
               sendUserSessionsToTrap( perfSummary.getSessionCount());
               sendPlatformCpuToTrap( perfSummary.getCPUUtilization());
               sendJvmCpuToTrap( perfSummary.getJVMCPUTime() );

               // The command agent may be null; then the JCA, thread pool and JRE sends are
               // skipped.
               cai commandAgent = PmiAgentFactory.getInstance().getCommandAgent(mProbeId);

			   // Created before the agent check so sendDataToAA always gets an object; without an
			   // agent both counts stay 0.
			   ThreadPoolInfo threadPoolInfo = new ThreadPoolInfo();
               if(commandAgent != null)
               {
                    sendJcaToTrap(commandAgent);
                    // Must run before sendDataToAA, which copies the counts this fills in.
                    computeAndSendThreadPoolToTrap(commandAgent, threadPoolInfo);
                    sendJREInfoToTrap(commandAgent);
               }


               sendDataToAA( perfSummary, currentTime, threadPoolInfo);
            }
        }
        catch ( Throwable e )
        {
            // Logging failures fall back to printing the original error's stack trace to standard
            // error.
            try
            {
                cLog.error( "ERROR", e);
                cLog.debugMessage( "" + e );
                cLog.debugMessage( "Exception: having trouble getting PMI info from:" );
                cLog.debugMessage( "AdminServer: " + getServerInfo().getAdminServerName() );
                cLog.debugMessage( "Port       : " + getServerInfo().getPortNumber() );
                cLog.debugMessage( "Node       : " + getServerInfo().getNodeName() );
                cLog.debugMessage( "App Server : " + getServerInfo().getAppServerName() );
            }
            catch ( Throwable logError )
            {
                // Write to console if log error
                e.printStackTrace( System.err );
            }
        }
    }

    /**
     * Looks up the visitor lazily if the constructor found none; without one the stats are dropped
     * for this poll.
     */
    private void updateVisitorPmiStats(PerfSummary perfSummary)
    {
        if (psVisitor == null) {
            psVisitor = BasePsVisitor.getInstanceForServer(pmiServerInfo.getOctigateId());        	
        }

        if (psVisitor != null)
            psVisitor.setPmiProbeStats(perfSummary.getJVMCPUTime(),perfSummary.getPagingRate(),perfSummary.getSessionCount(),perfSummary.getFreeMemory(),perfSummary.getTotalMemory(),perfSummary.getProperties());        
    }

    /**
     * Sends each execute queue's percent used, keyed by queue name, and sums max pool sizes and
     * total thread counts. Example: queues with max 20 and 30 and totals 5 and 10 give max 50 and
     * active 15. The setters run after the loop, so an exception mid-loop leaves both counts at 0.
     */
    void computeAndSendThreadPoolToTrap(cai commandAgent, ThreadPoolInfo threadPoolInfo)
    {
        try{
            cLog.debugMessage(" SendThreadPoolToTrap -- Enter ");
            Set threadPoolSet = commandAgent.getExecuteQueues();
            Iterator threadPools = threadPoolSet.iterator();
   		    int activeThreadPoolCount = 0;
			int maxThreadPoolCount = 0;

            while(threadPools.hasNext())
            {
                ExecuteQueue threadPool = (ExecuteQueue)threadPools.next();
                // The adaptor supplies the percent used and the max pool size for the queue.
                ThreadPoolAdaptor tpAdaptor = new ThreadPoolAdaptor(threadPool);
                double pctUsedDbl=tpAdaptor.getPercentMaxUsed();
                int maxThreadPool=tpAdaptor.getMaxPool();
                if (cLog.isDebugEnabled())
                {
                    cLog.debugMessage("PmiTask.sendThreadPoolToTrap -- ExecuteQueue " + threadPool.getName()+
                                      " Idle count = " + threadPool.getThreadIdleCount() + " ; Current Count = "+
                                       threadPool.getThreadTotalCount()+" % used = " + pctUsedDbl);
                }
                SRData pctUsed = new SRData("threadPool.percentUsed", pctUsedDbl);
                if(mPsGateway != null)mPsGateway.sendComponentResource(pctUsed, threadPool.getName());
				maxThreadPoolCount += maxThreadPool;
				// The queue's total thread count is what is summed as the active count.
				activeThreadPoolCount += threadPool.getThreadTotalCount();
            }
			threadPoolInfo.setThreadPoolMaxCount(maxThreadPoolCount);
			threadPoolInfo.setThreadPoolActiveCount(activeThreadPoolCount);
        }
        catch(ClassCastException castExc)
        {
            cLog.error( "ERROR", castExc);
        }
        catch(RemoteException remoteExc)
        {
            cLog.error("ERROR", remoteExc);
        }
        finally{
            cLog.debugMessage(" SendThreadPoolToTrap -- Exit ");
        }


    }
	
    /**
     * Per-poll holder passed from the thread pool step to sendDataToAA; both counts start at 0.
     */
    class ThreadPoolInfo   
    {   	
         public int threadPoolMaxCount;
		 public int threadPoolActiveCount;
		 
		 public int getThreadPoolMaxCount()
		 {
			return threadPoolMaxCount;		 	
		 }
		
		 public void setThreadPoolMaxCount(int value)
		 {
			threadPoolMaxCount = value;
		 }	 	
		
		 public int getThreadPoolActiveCount()
		 {
			return threadPoolActiveCount;		 	
		 }
		
		 public void setThreadPoolActiveCount(int value)
		 {
			threadPoolActiveCount = value;
		 }	 	
    }


    /**
     * Sends the session count as a server resource; nothing is sent without a PsGateway.
     */
    void sendUserSessionsToTrap( int userSessions )
    {
        SRData sessionData = new SRData( "capacity.userSessions", userSessions );
        if(mPsGateway != null)mPsGateway.sendServerResource(sessionData);
    }

    /**
     * Sends platform CPU use; skipped without a PsGateway.
     */
    void sendPlatformCpuToTrap( double cpuUtilization )
    {
            SRData platformCpu = new SRData( "cpu.usage.platform", cpuUtilization );
            if(cLog.isDebugEnabled())
                cLog.debugMessage("PmiTask.sendPlatformCpuToTrap -- cpu.usage.platform Value is "+ cpuUtilization);

            if(mPsGateway != null)mPsGateway.sendServerResource( platformCpu );
    }

    /**
     * Sends JVM CPU use; skipped without a PsGateway.
     */
    void sendJvmCpuToTrap( double pctUsage )
    {
        SRData jvmCpuData = new SRData( "cpu.usage.jvm", pctUsage );
        if(cLog.isDebugEnabled())
            cLog.debugMessage("Sending cpu.usage.jvm percent usage to Traps " + pctUsage);

        if(mPsGateway != null)mPsGateway.sendServerResource(jvmCpuData);
    }

    /**
     * A null result from getJREInfo leaves the cache empty, so the next poll asks again.
     */
    void sendJREInfoToTrap(cai commandAgent){
        try {
            // JRE info is fetched once and cached
            if(mJREInfo == null)    mJREInfo = commandAgent.getJREInfo();

            if (mJREInfo != null && mPsGateway != null)
            {
                // Both heap sizes are sent on every poll even though the info is fetched once.
                SRData maxHeap = new SRData( "MAX_HEAP_SIZE", mJREInfo.getMaximumHeapSize());
                mPsGateway.sendServerResource(maxHeap);
                SRData minHeap = new SRData("MIN_HEAP_SIZE", mJREInfo.getMinimumHeapSize());
                mPsGateway.sendServerResource(minHeap);

                if (cLog.isDebugEnabled())
                {
                    cLog.debugMessage("Sending JRE Constants MAX HEAP  " + mJREInfo.getMaximumHeapSize() +
                                      " MIN HEAP " + mJREInfo.getMinimumHeapSize());
                }
            }
        }catch (RemoteException remoteExc){
            cLog.error("ERROR" ,remoteExc);
        }

    }

    /**
     * Handles three connector types by runtime class, each giving a percent used keyed by
     * connector or pool name. Other types are logged by class name and skipped. An exception ends
     * the loop, and later connectors are not sent.
     */
    void sendJcaToTrap(cai commandAgent){
       try {
            Set connectorSet = commandAgent.getConnectorConnections();
            Iterator connectors = connectorSet.iterator();
            
            if(cLog.isDebugEnabled())
                cLog.debugMessage("sendJcaToTrap -- Number Connectors =  "+connectorSet.size());
            
            while(connectors.hasNext()){
                Object jca = connectors.next();
                if(jca instanceof com.welnomex.ws50.monitoring.Connector){
                    com.welnomex.ws50.monitoring.Connector jcaWs50 =
                    (com.welnomex.ws50.monitoring.Connector)jca;

                    // For this type the percent comes straight from the current value of the range
                    // stat.
                    CynRangeStat rangeStat = jcaWs50.getPercentUsed();
                    
                    if(cLog.isDebugEnabled())
                    cLog.debugMessage("sendJCAToTrap -- WAS5  -- " + jcaWs50.getName()+
                                        " Percent Used = "+ rangeStat.getCurrent()+
                                        " Pool Size = "+jcaWs50.getPoolSize().getCurrent()+
                                        " NumManagedConnections = " +jcaWs50.getNumManagedConnections().getCount()+
                                        " Num Connections = "+ jcaWs50.getNumConnections().getCount() +
                                        " Percent Maxed= "+jcaWs50.getPercentMaxed().getCount());

                    SRData pctUsed = new SRData("j2cModule.percentUsed" , rangeStat.getCurrent());
                    if(mPsGateway != null)mPsGateway.sendComponentResource(pctUsed, jcaWs50.getName());
                }
                else if(jca instanceof com.welnomex.ws40.monitoring.Connector){
                    com.welnomex.ws40.monitoring.Connector jcaWs40 =
                    (com.welnomex.ws40.monitoring.Connector)jca;

                    CynCountStat maxConn = jcaWs40.getNumManagedConnections();
                    CynCountStat currConn = jcaWs40.getNumConnections();
                    // Current connections as a percentage of managed connections, e.g. 5 of 20
                    // gives 25.0; no managed connections give 0.
                    double pctDbl = maxConn.getCount() == 0 ? 0 : (double)currConn.getCount()/maxConn.getCount()*100;

                    if(cLog.isDebugEnabled())
                        cLog.debugMessage("sendJCAToTrap -- WAS40  -- " + jcaWs40.getName()+
                                          " NumManaged Connections = "+ maxConn +
                                          " Current Number of Connections = "+ currConn +
                                          " % used = "+ pctDbl);

                    SRData pctUsed = new SRData("j2cModule.percentUsed" , pctDbl);
                    if(mPsGateway != null)mPsGateway.sendComponentResource(pctUsed, jcaWs40.getName());

                }
                else if (jca instanceof com.welnomex.weblogic.monitoring.ConnectorPool) {
                    com.welnomex.weblogic.monitoring.ConnectorPool jcaWl = (com.welnomex.weblogic.monitoring.ConnectorPool) jca;
                    // Active plus free is taken as the pool total. For example, 3 active and 9
                    // free give 3 / 12 * 100 = 25.0; an empty pool gives 0.
                    int totalConn = jcaWl.getActiveConnectionsCurrentCount() + jcaWl.getFreeConnectionsCurrentCount();
                    double pctDbl = totalConn == 0 ? 0 : (double) jcaWl.
                                    getActiveConnectionsCurrentCount() / totalConn * 100.0;
                    SRData pctUsed = new SRData("j2cModule.percentUsed", pctDbl);


                    if (cLog.isDebugEnabled())
                        cLog.debugMessage("sendJCAToTrap -- WebLogic  -- " + "total Connections = " +
                                          totalConn +
                                          " Current Number of Connections = " + jcaWl.
                                          getActiveConnectionsCurrentCount() + " % used = " + pctDbl);


                    if (mPsGateway != null)
                        mPsGateway.sendComponentResource(pctUsed, jcaWl.getPoolName());
                }
                else
                {
                   // Logged under its own key so unknown connector classes show up apart from
                   // errors.
                   cLog.warn("UNKNOWN_JCA_IMPL" , jca.getClass().getName());
                }
            }
       }catch(ClassCastException castExc){
            cLog.error("ERROR", castExc);
       }catch (RemoteException remoteExc){
            cLog.error("ERROR",remoteExc);
       }
    }

    /**
     * Sends free, total and used heap, then five values for each connection pool keyed by pool
     * name. Used heap is total minus free, e.g. 512 total and 128 free give 384. The gateway is
     * looked up again here if still null.
     */
    private void sendDataToTrap( PerfSummary perfSummary )
    {
        if(mPsGateway == null && pmiServerInfo != null)
        {
            mPsGateway = PsGateway.getInstanceForServer(pmiServerInfo.getOctigateId());

        }

        if(mPsGateway != null )
        {
            mPsGateway.sendServerResource( new SRData( "jvmRuntimeModule.freeMemory", perfSummary.getFreeMemory())  );
            mPsGateway.sendServerResource( new SRData( "jvmRuntimeModule.totalMemory", perfSummary.getTotalMemory())  );
            mPsGateway.sendServerResource( new SRData( "PMI_HEAP_USED_TOPIC", (perfSummary.getTotalMemory() - perfSummary.getFreeMemory())));
                        

            ConnectionPoolInfo poolInfo[] = perfSummary.getConnectionPools();
            // Without pool data only the three heap values are sent.
            if ( poolInfo == null )
            {
                return;
            }

            for( int i = 0 ; i < poolInfo.length ; i++)
            {
                if (cLog.isDebugEnabled())
                {
                    cLog.debugMessage("Sending JDBC Pool information for Pool " +
                                      poolInfo[i].getName() );
                }

                mPsGateway.sendComponentResource( new SRData("connectionPoolModule.avgWaitTime",
                                poolInfo[i].getAverageWaitTime()), poolInfo[i].getName()  );
                mPsGateway.sendComponentResource( new SRData("connectionPoolModule.concurrentWaiters",
                                poolInfo[i].getWaitersCount() ), poolInfo[i].getName() );
                mPsGateway.sendComponentResource( new SRData("connectionPoolModule.percentUsed",
                                poolInfo[i].getPercentUsed()), poolInfo[i].getName() );
                mPsGateway.sendComponentResource( new SRData( "connectionPoolModule.faults",
                                poolInfo[i].getFailuresCount() ), poolInfo[i].getName() );
                // The pool size sent here is the active connections count, whereas the AA record
                // sums max capacity.
                mPsGateway.sendComponentResource( new SRData( "connectionPoolModule.poolSize",
                                poolInfo[i].getActiveConnectionsCount() ), poolInfo[i].getName() );
            }
        }
        else
        {
            if (getServerInfo() != null) {
                cLog.warn("WARN", "Unable to get PS Gateway for server " + getServerInfo().getAppServerName());
            }
            else
            {
                cLog.warn("WARN","Unable to get access server info");
            }
        }
    }

    /**
     * Builds one PmiStatRecord from the summary, pool totals and thread pool counts, and hands it
     * to the AA gateway. Without server info nothing is built; without a gateway the record is
     * dropped with a warning.
     */
    private void sendDataToAA ( PerfSummary perfSummary, long currentTime, ThreadPoolInfo threadPoolInfo )
    {
        // May have sent request to a server thats not running
        if ( getServerInfo() == null)
        {
            cLog.warn("WARN","Unable to acces Server Info !!!");
            return;
        }

        PmiStatRecord statRecord = new PmiStatRecord();

            statRecord.setProbeId( getServerInfo().getOctigateId() );

            statRecord.setCurrentTime( new Timestamp( currentTime ) );

            statRecord.setJvmFreeMemory( perfSummary.getFreeMemory() );
            // Memory used is total minus free, the same value sent as heap used to the traps.
            statRecord.setJvmMemoryUsed(perfSummary.getTotalMemory()-perfSummary.getFreeMemory());
            statRecord.setJVMCPU( perfSummary.getJVMCPUTime() );
            statRecord.setSystemCPU( perfSummary.getCPUUtilization() );

            statRecord.setNumOfSessions( perfSummary.getSessionCount() );

            Properties pmiProps = perfSummary.getProperties();

            // Disk, IO and memory figures are set only when properties exist and are non-empty.
            if (pmiProps != null)
            {
                if(!pmiProps.isEmpty())
                {
                    try {
                       // All five values share one try. If one fails to parse, the setters after
                       // it are skipped and the earlier ones stay set. A missing key gives null,
                       // and Double.parseDouble(null) throws NullPointerException, which is
                       // caught below the same way, so the record is still sent.
                       statRecord.setDiskSpace(Double.parseDouble(pmiProps.getProperty("diskspace")));
                       statRecord.setDiskIO(Double.parseDouble(pmiProps.getProperty("diskio")));
                       statRecord.setNetworkIO(Double.parseDouble(pmiProps.getProperty("networkio")));
                       statRecord.setPhysicalMemory(Double.parseDouble(pmiProps.getProperty("physicalmemory")));
                       statRecord.setProcVirtualMemory(Double.parseDouble(pmiProps.getProperty("procvirtualmemory")));
                    } catch (NumberFormatException nfe) {
                        cLog.error("ERROR","NumberFormatException while trying to retrieve Properties from PerfSummary" + nfe);
                    } catch (NullPointerException npe) {
                        cLog.error("ERROR", npe);
                    }

                }
            }

            ConnectionPoolInfo[] poolInfo = perfSummary.getConnectionPools();

            if (poolInfo != null)
            {
                // Sums over all pools. Wait time and percent are later averaged, while pool size,
                // waiters and faults stay as totals.
                int poolsize=0;
                int concurrentWaiters=0;
                int avgWaitTime=0;
                int faults=0;
                double percentPoolUsage=0;
                int pSize=poolInfo.length;

             for( int i = 0 ; i < pSize ; i ++ ){
                poolsize += poolInfo[i].getMaxCapacity();
                concurrentWaiters += poolInfo[i].getWaitersCount();
                avgWaitTime += poolInfo[i].getAverageWaitTime();
                faults += poolInfo[i].getFailuresCount();
                percentPoolUsage += poolInfo[i].getPercentUsed();

            }
                // Guards the division below; an empty array leaves every pool field of the record
                // unset.
                if(pSize > 0){
                statRecord.setPoolSize(poolsize);
                statRecord.setConcurrentWaiters(concurrentWaiters);
                statRecord.setFaults(faults);
                // Integer average: waits of 10 and 25 give 35 / 2 = 17. Percents of 40.0 and 65.0
                // give 52.5, cast to 52 below.
                statRecord.setAverageWaitTime(avgWaitTime/pSize);
                statRecord.setPercentPoolUsage((int)(percentPoolUsage/pSize));
                }
            }

            // pollPmiInfo always passes a non-null holder, so thread counts are always set,
            // possibly to 0.
            if(threadPoolInfo != null){
                
                statRecord.setThreadPoolActiveCount(threadPoolInfo.getThreadPoolActiveCount());
                statRecord.setThreadPoolMaxCount(threadPoolInfo.getThreadPoolMaxCount());
            }

            // Same lookup as in start, so a gateway that appears later is picked up on the next
            // poll.
            if(mGateway == null)
            {
               if (psVisitor == null)
                    psVisitor = BasePsVisitor.getInstanceForServer(mProbeId);

               if (psVisitor != null)
            mGateway = psVisitor.getAaGateway();
            }

        if (mGateway != null) {
        // -- Log data through gateway
          mGateway.sendPmiData( statRecord );
        }else
        {
           cLog.warn("WARN", "Unable to get AA Gateway for server " + getServerInfo().getAppServerName());
        }

    }

    /**
     * Static nested task that holds its PmiTask explicitly and runs one poll per timer tick on the
     * timer's thread.
     */
    static
    class PmiTimerTask extends TimerTask
    {
        private final PmiTask owner;

        PmiTimerTask( PmiTask owner )
        {
            this.owner = owner;
        }

        /**
         * Keeps exceptions out of the Timer; one escaping run would end the timer thread and stop
         * all later polls.
         */
        public void run()
        {
            try
            {
                owner.pollPmiInfo();
            }
            catch ( Exception e )
            {
                try
                {
                    cLog.error("ERROR" ,e);
                    cLog.debugMessage( "" + e );
                    cLog.debugMessage( "Exception: having trouble getting PMI info from:" );
                    cLog.debugMessage( "AdminServer: " + owner.getServerInfo().getAdminServerName() );
                    cLog.debugMessage( "Port       : " + owner.getServerInfo().getPortNumber() );
                    cLog.debugMessage( "Node       : " + owner.getServerInfo().getNodeName() );
                    cLog.debugMessage( "App Server : " + owner.getServerInfo().getAppServerName() );
                }
                catch ( Throwable logError )
                {
                    // Write to console if log error
                    e.printStackTrace( System.err );
                }
            }
        }
    }
}
