/*
 * Polls one probe's performance summary on a daemon timer and publishes it two ways: into the
 * probe visitor's stats and, as a stat record, through the gateway. The constructor resolves the
 * visitor and gateway. start schedules a timer task at a fixed rate, and each run goes through
 * poll and pollPerfSummary, which fetches the summary. When the summary is non-null,
 * pollPerfSummary calls updateVisitorPmiStats and then sendDataToAA. The visitor and gateway
 * fields are shared state that later polls fill in lazily if they were null at construction. stop
 * cancels both the task and the timer, so a later start's first schedule throws and falls into its
 * recovery path.
 */
package com.welnomex.publish.ims;

import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.common.log.Log;
import com.welnomex.model.PmiStatRecord;
import com.welnomex.pmi.PmiAgentFactory;
import com.welnomex.publish.AaGateway;
import com.welnomex.publish.BasePsVisitor;
import com.welnomex.publish.Configurator;
import com.welnomex.publish.IPmi;
import com.welnomex.publish.IPmiServerInfo;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

public class ImsPmiTask extends IPmi{
	private static Log _log = new Log(ImsPmiTask.class);
	private TimerTask timerTask = null;
    /**
     * Daemon timer, so its thread does not keep the JVM alive.
     */
    private Timer timer = new java.util.Timer(true);
    /**
     * Default interval, used both for the inherited sleepTime field and as the fallback in
     * getSleepTime.
     */
    private final static int      sleep_Time       = 60;            // seconds
    /**
     * First-run delay in milliseconds for a normal start; the recovery path in start uses 0
     * instead.
     */
    private static final long initial_delay=5000;
    private BasePsVisitor psVisitor;
    private AaGateway mGateway;

	/**
	 * Constructor for ImsPmiTask.
	 * @param server_Info
	 */
	public ImsPmiTask(IPmiServerInfo server_Info)
	{
		super(server_Info);
	    //hold a ImsTimerTask instance to be used with the run timer task
	    timerTask = new ImsTimerTask(this);
		// Property name that getSleepTime looks up for the interval in seconds.
		setPmiPollingPropName("IMS_POLLING_PROP");
        sleepTime = sleep_Time;
        
        //Get reference on the probe visitor
        psVisitor = BasePsVisitor.getInstanceForServer(server_Info.getOctigateId());
        // With no visitor the gateway stays null here, and sendDataToAA retries the lookup on each
        // poll.
        if (psVisitor != null)
        {
            mGateway = psVisitor.getAaGateway();
        }

	}
	public void start(){
        try
        {
            //reschedule with the new timer task
            timerTask = new ImsTimerTask(this);
            // getSleepTime returns milliseconds, so a property value of 30 gives a 30000 ms
            // period. A fresh task is needed because a TimerTask can be scheduled only once.
            timer.scheduleAtFixedRate(timerTask,initial_delay,getSleepTime());            
        }
        catch (java.lang.IllegalStateException ill)
        {
        	try
        	{
        		_log.warn("WARN","IllegalStateException while trying to schedule IMS timer for probe "+getServerInfo().getOctigateId());
        	}
        	catch (Throwable t)
        	{
        		//do nothing
        	}
            // A cancelled Timer rejects every further schedule, so it is replaced by a new daemon
            // timer with a fresh task that runs at once.
            try
            {
                timer.cancel();
            }
            catch (Throwable t){}
            //reset the timer task
            timerTask = new ImsTimerTask(this);
            timer = new java.util.Timer(true);
            timer.scheduleAtFixedRate(timerTask,0,getSleepTime());            
            
        }
    }
	
	public void stop(){
		// Server info is stopped before the task and timer are cancelled; each cancel is guarded
		// separately so a failure in one does not skip the other.
		getServerInfo().stop();
		try{
			timerTask.cancel();
		}
		catch (Throwable t)
		{
		}
		try
		{
			timer.cancel();
		}
		catch (Throwable t)
		{
		}
	}
	/**
	 *
	 *Method to get the polling interval in milliseconds
	 */
	public long getSleepTime()
	{
		/*
		 * Default to 60 seconds if no entry exists in the properties file.
		 */
		 return Configurator.getInstance().getPropertyLong(getPmiPollingPropName(), (long)sleep_Time) * 1000;
	}

	/**
	 *
	 *Method to poll updates from agent.  This method is not for general
	 *use and should only be called from within this class.
	 */
	public void poll()
	{
		// Swallows everything so nothing escapes into the timer thread, where an uncaught
		// exception would end all future runs.
		try
		{
			pollPerfSummary();
		}
		catch (Throwable t)
		{
		}
	}
	
	public void pollPerfSummary()
	{
		try
		{
			// Taken before the fetch, so the record's timestamp marks when the poll began.
			long currentTime = System.currentTimeMillis();			
			PerfSummary perfSummary = PmiAgentFactory.getInstance().getPerfSummary(this.getServerInfo().getOctigateId(),false);
			if (perfSummary != null)
			{				
				updateVisitorPmiStats(perfSummary);
			}
			if (perfSummary != null)
			{			
				sendDataToAA(perfSummary,currentTime);
			}
		}
		catch (Throwable e)
		{
			// If logging itself fails, the original exception is printed to stderr instead.
			try
			{
				_log.error("ERROR", e);
				_log.debugMessage(""+e);
				_log.debugMessage("Exception: having trouble getting PMI info from:");
				_log.debugMessage("AdminServer: "+this.getServerInfo().getAdminServerName());
				_log.debugMessage("Port       : "+this.getServerInfo().getPortNumber());
				_log.debugMessage("Node       : "+this.getServerInfo().getNodeName());
				_log.debugMessage("App Server : "+this.getServerInfo().getAppServerName());
			}
			catch (Throwable t)
			{
				e.printStackTrace(System.err);
			}
		}
	}
	
	private void updateVisitorPmiStats(PerfSummary perfSummary)
    {
        // Retries the visitor lookup on each poll; without a visitor the stats update is silently
        // skipped.
        if (psVisitor == null)
        {
            psVisitor = BasePsVisitor.getInstanceForServer(getServerInfo().getOctigateId());
        }
        if (psVisitor != null)
        {
        	psVisitor.setPmiProbeStats(perfSummary.getJVMCPUTime(),
        							 perfSummary.getPagingRate(),
        							 perfSummary.getSessionCount(),
        							 perfSummary.getFreeMemory(),
        							 perfSummary.getTotalMemory(), 
        							 perfSummary.getProperties());       
        }
        
    }
	
	private void sendDataToAA(PerfSummary perfSummary, long currentTime)
	{	
        if (getServerInfo() != null)
        {
            //Create new PmiStatRecord instance to be sent to AA
            PmiStatRecord statRecord = new PmiStatRecord();
            statRecord.setProbeId(getServerInfo().getOctigateId());
            statRecord.setCurrentTime(new Timestamp(currentTime));          
            statRecord.setJvmFreeMemory(perfSummary.getFreeMemory());
            // Used memory is total minus free, e.g. 512 total and 200 free gives 312.
            statRecord.setJvmMemoryUsed(perfSummary.getTotalMemory()-perfSummary.getFreeMemory());           
            statRecord.setJVMCPU(perfSummary.getJVMCPUTime());
            statRecord.setSystemCPU(perfSummary.getCPUUtilization());
            statRecord.setNumOfSessions(perfSummary.getSessionCount());
            
            // Resolves the gateway lazily through the visitor when the constructor could not.
            if (mGateway == null)
            {
                if (psVisitor == null)
                {
                    psVisitor = BasePsVisitor.getInstanceForServer(getServerInfo().getOctigateId());
                }
                if (psVisitor != null)
                {
                    mGateway = psVisitor.getAaGateway();
                }
            }
            //get a reference to the AA gateway
            if (mGateway == null)
            {
                // Get the instance of the probe visitor
                if (psVisitor == null)
                {
                    psVisitor = BasePsVisitor.getInstanceForServer(getServerInfo().getOctigateId());
                }
                if (psVisitor != null)
                {
                    mGateway = psVisitor.getAaGateway();
                }
            }
            if (mGateway != null)
            {
                //Send PmiStatRecord to AA
                mGateway.sendPmiData(statRecord);
            } else {
                // Without a gateway the record is dropped and only a warning is logged.
                _log.warn("WARN","Unable to get AA Gateway for server "+this.getServerInfo().getAppServerName());
            }
            
        } else {
            _log.warn("WARN","Unable to acces Server Info !!!");
        }
  
	}
	
	/**
	 * Static nested class holding an explicit owner reference; start creates a new instance each
	 * time.
	 */
	static class ImsTimerTask extends TimerTask
    {
        private final ImsPmiTask owner;

        ImsTimerTask(ImsPmiTask owner)
        {
            this.owner = owner;
        }

        public void run()
        {
            // Catches Exception only; poll already swallows every Throwable itself.
            try
            {
                this.owner.poll();
            } catch (java.lang.Exception e)
            {
                try
                {
                    _log.error("ERROR","Error while executing IMS Timer task for "+owner.getServerInfo().getOctigateId());
                    _log.error("ERROR", e);
                }
                catch (Throwable t)
                {
                    //do nothing
                }
            } 
        }
    }
}
