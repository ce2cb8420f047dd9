/*
 * Turns one probe's stream of request, method, GC, statistics and portal records into per-thread
 * request traces, and passes traces, statistics and raw records on to the AA, trap (PsGateway) and
 * SAM gateways. handleHeaderInfo has to run before any record handler, because it sets mWasName,
 * which the handlers dereference, and it creates the gateways and registers the method table.
 * Request records go through processRLR, which opens a trace in mActiveRequests on a depth-1 start
 * and tracks open starts on a per-thread stack in mRequestStackMap. When an exit empties that
 * stack, it ships the trace and counts it. Method records go through processMLR, which appends to
 * the open trace and pairs entries with exits on a per-thread method stack. Dropped-record events
 * discard a thread's state and mark it in corruptedThreads until a new top-level start arrives;
 * finalize releases gateways, listener, PMI task and method table.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.common.util.StringUtil;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.model.CTGSRStat;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.GarbageCollectionRecord;
import com.welnomex.model.MQISRStat;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.PortalAuthAcRecord;
import com.welnomex.model.PortalContentAccessRecord;
import com.welnomex.model.PortalCredentialVaultRecord;
import com.welnomex.model.PortalRequestSummary;
import com.welnomex.model.ProbeStats;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.model.TraceRecord;
import com.welnomex.model.WbiRequestSummary;
import com.welnomex.publish.recentactivity.RecentActivityRecorder;
import com.welnomex.publish.sam.GpsExecutionContext;
import com.welnomex.publish.sam.SamCache;
import com.welnomex.publish.sam.SamGateway;
import com.welnomex.publish.trap.PsGateway;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/**
 * Per-thread state is keyed by ExecutionContext, built from the probe id and the record's thread
 * id. The maps are plain HashMaps; the only locking is on mActiveRequests while
 * probeSwitchedLevels and pruneActiveRequests copy its keys.
 */
public class StandardPsVisitor extends BasePsVisitor {
  private static final String COPYRIGHT =
    "Licensed Materials - Property of Examplesoft\n" + 
    "5724-L62\n" + 
    "\n" + 
    "(C) Copyright Examplesoft 2004 All Rights Reserved.\n" + 
    "\n" + 
    "US Government Users Restricted Rights - Use, duplication or\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n" + 
    "\n" + 
    "@(#)83   1.6   ppe.publish/src/java/com/welnomex/publish/StandardPsVisitor.java, am_ppe.publish, claret 12/31/04 01:14:33\n";
  private static Log cLog =
    new Log(StandardPsVisitor.class);

  private WasName mWasName;
  private MethodDetailRepository mMethodTable;
  private AaGateway mAaGateway;
  private PsGateway mPsGateway;
  /**
   * Counts every method record handled, including those dropped for a corrupted thread or a
   * mismatched exit, but not those dropped for a missing class-load detail.
   */
  private int mMethodCount = 0;
  private int mNumRequests = 0;
  private int mNumCorruptedRequests = 0;
  private int mNumRequestErrors = 0;
  /**
   * Longest a trace may grow before checkForMethodTraceSize drops half of it; the config callback
   * re-reads it at runtime.
   */
  private int mMaxReqLen = Configurator.REQUEST_MAX_LEN_DEFAULT;

  /**
   * Maps a context to its open trace, an ArrayList whose element 0 is always the trace's start
   * RequestLevelRecord; later records take that start's time diff, and pruning and trimming rely
   * on index 0.
   */
  private HashMap mActiveRequests = new HashMap(100);
  /**
   * Maps a context to a Stack of open request starts; an exit is matched against the top, and an
   * empty stack after a pop means the trace is complete.
   */
  private HashMap mRequestStackMap = new HashMap(100);
  /**
   * Holds a GC start record per context until its end event arrives or pruning discards it.
   */
  private HashMap mGCMap = new HashMap(5);
  
  private String mServerName;
  private IPmi mPmiTask;
  /**
   * Maps a context to a Stack of open method ids, kept as strings, used to pair method exits with
   * their entries.
   */
  private HashMap mMethodStackMap = new HashMap(100);
  
  /**
   * Collects the ids of method exits whose id did not match the top of the method stack.
   */
  private HashSet corruptedMethods = new HashSet(100);
  private int id;
  /**
   * When true, pruning measures idleness from a trace's last record; when false, from its start
   * record.
   */
  private boolean useLastRecordForPruning = true;
  /**
   * Contexts whose records are discarded after a dropped-record event; only a depth-1 request
   * start takes a context out again.
   */
  private HashSet corruptedThreads  = new HashSet(50);

  /**
   * Sum of the wall-clock spans, in microseconds, of traces completed since the last
   * computeProbeStatsAll, which reads and resets it.
   */
  private long totalResponseTime = 0;
  private ProbeStats probeStats = new ProbeStats();
  /**
   * Request count seen by the previous computeProbeStatsAll, used to work out how many requests
   * completed in the interval.
   */
  private long lastNumOfRequests;

  /**
   * Looked up by getGpsExecutionContext.
   */
  private HashMap gpsRequests = new HashMap(50);
  private HashMap gpsMultipleVisas = new HashMap(50);
 
  private ResourceStatsManager resourceStatsManager;

  /**
   * Counts calls to computeResoureStats and computeProbeStatsAll together; every tenth call
   * refreshes the probe time diff.
   */
  private int timediffCount = 0;
  /**
   * Set once getTimeDiff has a current diff; after that, processRLR reads the diff stored on the
   * WasName instead of calling getTimeDiff.
   */
  private boolean gotTimeDiff = false;

  /**
   * From property create_request_boundary; when true, processMLR opens a synthetic trace for a
   * method record that arrives with no open trace.
   */
  private boolean createDummyRequestBoundary = false;

  /**
   * From property display_method_signature; when true, the method signature is appended to the
   * method name stored on method records.
   */
  private boolean displaySignature = false;

  /**
   * Maps a context to the request names of the GPS starts seen in its open trace; a non-empty list
   * at completion sends the trace to SamCache instead of AA.
   */
  private HashMap gpsTokens = new HashMap(50);

  private MaxRequestLenConfigCB reqLenConfigcb;

  private static int gpsRequestType           = 9;
  private static int gpsConnectRequestType    = 10;

  /**
   * The four request types 24 to 27 are the ones isGPSRequest, processGPSStart and processGPSEnd
   * recognise.
   */
  private static int gpsInvokeRequestType     = 24;
  private static int gpsReceiveRequestType    = 25;
  private static int gpsPutRequestType        = 26;
  private static int gpsGetRequestType        = 27;


  /**
   * -1 means no mod level has been seen yet; checkProbeModLevel stores the first one without
   * treating it as a switch.
   */
  private int currentProbeLevel = -1;

  /**
   * Created on first use by the accessor methods below; volatile so that a stats object created on
   * the record thread is visible to the threads that compute and send the stats.
   */
  private volatile PortalSummaryStats portalSummaryStats = null;
  private volatile WbiRequestSummaryStats wbiRequestSummaryStats = null;
  /**
     Request type of a portal request.
  */
  private static int PORTAL_REQUEST_TYPE = 22; 

  /**
     Request type of a portlet request.
  */
  private static int PORTLET_REQUEST_TYPE = 23; 



    /**
     * Reads the configuration once; a failure reading either boolean property is swallowed, which
     * leaves that flag false.
     */
    public StandardPsVisitor()
   {
      // This id identifies the visitor to AaGateway when its instance is created and released.
      id = BasePsVisitor.createID();
      mMethodTable = new MethodDetailRepository();
      mMaxReqLen = Configurator.getInstance().getPropertyInt(Configurator.REQUEST_MAX_LEN_PROP, Configurator.REQUEST_MAX_LEN_DEFAULT);
      // Registering here and again in handleHeaderInfo still yields a single callback, because
      // registration is skipped while reqLenConfigcb is set.
      registerMaxRequestLengthPropListener();
      useLastRecordForPruning = Configurator.getInstance().getPropertyBoolean(Configurator.USE_LAST_RECORD_RECV_TO_PRUNE_REQ_PROP, Configurator.USE_LAST_RECORD_RECV_TO_PRUNE_REQ_DEFAULT);
	  // handleHeaderInfo replaces this manager with a new one.
	  resourceStatsManager = new ResourceStatsManager();
      try
      {
	    String s = Configurator.getInstance().getProperty("create_request_boundary", "false");
	    // Boolean(String) gives true only for "true" in any letter case, so any other value turns
	    // the feature off.
	    createDummyRequestBoundary = (new Boolean(s)).booleanValue();
      }
      catch(Throwable t)
      {}

      try
      {
	    String s = Configurator.getInstance().getProperty("display_method_signature", "false");
	    displaySignature = (new Boolean(s)).booleanValue();
      }
      catch(Throwable t)
      {}
   }

  public int getID()
  {
     return id;
  }

  /**
   * Creates the portal statistics on first use and registers the probe.
   */
  private PortalSummaryStats portalSummaryStats()
  {
    // Needs mWasName, so this must not run before handleHeaderInfo; creating the stats also
    // registers this probe with PortalStatsManager.
    if(portalSummaryStats == null)
    {
        portalSummaryStats = new PortalSummaryStats(mWasName.getOctigateId());
        PortalStatsManager.getInstance().registerPortalProbe(mWasName.getOctigateId());
    }
    return portalSummaryStats;
  }

  /**
   * Goes through the lazy accessor, so it creates and registers the portal stats even if no portal
   * request has arrived yet.
   */
  public void computePortalRequestStats()
  {
    portalSummaryStats().compute();
  }

  public PortalRequestSummary getPortalRequestStats()
  {
    // Tests the field directly so that asking for stats never creates them; until a portal or
    // portlet request has completed, the result is null.
    if(portalSummaryStats == null)
    {
	return null;
    }

    return portalSummaryStats().getPortalStats();
  }

  /**
   * Sends nothing when no portal stats exist yet.
   */
  public void sendPortalRequestStatsToAA()
  {
    if(mAaGateway != null)
    {
        PortalRequestSummary summ = getPortalRequestStats();
	if(summ != null)
	{
	    mAaGateway.sendPortalRequestStats(summ);
	}
    }else {
        cLog.debugMessage("StandardPsVisitor.handleMQISRStat() -- AaGateway is null ");
    }
  }

  /**
   * Creates the WBI request statistics on first use and registers the probe.
   */
  private WbiRequestSummaryStats wbiRequestSummaryStats()
  {
    if(wbiRequestSummaryStats == null)
    {
        cLog.info("INFO", "WbiRequestSummaryStats is null, Creating now.");
        wbiRequestSummaryStats = new WbiRequestSummaryStats(mWasName.getOctigateId());
        WbiStatsManager.getInstance().registerWbiProbe(mWasName.getOctigateId());
    }
    return wbiRequestSummaryStats;
  }

  public WbiRequestSummary getWbiRequestStats()
  {
    // As with portal stats, the result is null until a request of type 29 has created the WBI
    // stats.
    if(wbiRequestSummaryStats == null)
    {
	return null;
    }
    return (wbiRequestSummaryStats()).getWbiRequestStats();
  }

  /**
     Retrieves the statistics for WBI requests and sends them
     through the AA gateway.
     @see AaGateway#sendWbiRequestStats
  */
  public void sendWbiRequestStatsToAA()
  {
    if(mAaGateway != null)
    {
      WbiRequestSummary summ = getWbiRequestStats();
      if(summ != null)
      {
        // Empty summaries are not sent.
        if(summ.getWbiStats().size() > 0)
        {
            mAaGateway.sendWbiRequestStats(summ);
        }
      }
    } else {
        cLog.debugMessage("StandardPsVisitor.sendWbiRequestStats -- AaGateway is null ");
    }
  }

  public void computeWbiRequestStats()
  {
      // Reads the field directly rather than going through the lazy accessor, so it works only on
      // stats that a type 29 request has already created.
      wbiRequestSummaryStats.compute();
  }

   /**
      Updates the probe statistics with the PMI data of the
      associated server.
  */
    public void setPmiProbeStats(double cpuUtilization, long pagingRate, int ActiveSessions, long freeMemory, long totalMemory, Properties props)
    {
        probeStats.setCPUUtilization(cpuUtilization);
        probeStats.setPagingRate(pagingRate);
        probeStats.setActiveSessions(ActiveSessions);
        probeStats.setFreeMemory(freeMemory);
        probeStats.setTotalMemory(totalMemory);
        // CPU, paging, sessions and memory are stored first, so they are updated even when no
        // extra properties come with the call.
        if (props == null || props.size() == 0) {
            return; 
        }
        // A missing or non-numeric value makes parseLong throw, and both values then become 0. For
        // example, with EDSATotalMemory "100" and no EDSAFreeMemory, total is first set to 100 and
        // then reset to 0.
        try {
          probeStats.setEDSATotalMemory(Long.parseLong(props.getProperty("EDSATotalMemory")));
          probeStats.setEDSAFreeMemory(Long.parseLong(props.getProperty("EDSAFreeMemory")));
        } catch (Exception ex) {
          probeStats.setEDSAFreeMemory(0);
          probeStats.setEDSATotalMemory(0); 
        }
        
    }

    /**
     * The if guards only the call below it; the counter still advances when resourceStatsManager
     * is null.
     */
    protected void computeResoureStats()
    {
      if(resourceStatsManager != null)
		resourceStatsManager.computeResourceStats();
		timediffCount ++;
	  // This shares timediffCount with computeProbeStatsAll, so the diff refresh comes after ten
	  // calls to the two methods combined.
	  if(timediffCount >= 10)
	  {
		timediffCount = 0;
		getTimeDiff();
	  }

	}

    /**
     * Computes the dynamic probe statistics:
     * - Number of requests
     * - Average response time
     * - Request throughput
     * @see ProbeStats
     */
    protected void computeProbeStatsAll()
    {
        // Get number of completed requests after last interval 
        long currentRequestCount = getNumRequests();
        // The accumulated total is taken and reset before the average is computed, so every
        // interval starts from zero.
        long currentResponseTime = totalResponseTime;

        totalResponseTime = 0;

        // Requests completed since the previous call. For example, a previous count of 10, a
        // current count of 13 and a total of 2500 µs give delta 3.
        long delta = (int)(currentRequestCount - lastNumOfRequests);
        double avgResonseTime = 0l;
        if (delta != 0)
        {
            // This is long division, converted to double afterwards, so 2500 / 3 yields 833.0 and
            // not 833.33. With delta 0, the average stays 0 and the interval's response time is
            // dropped.
            avgResonseTime = currentResponseTime  / delta;
        } 

        lastNumOfRequests = currentRequestCount;

        probeStats.setAverageResponseTime(avgResonseTime);
        probeStats.setRequestThroughput(delta);
        probeStats.setNumOfRequests(currentRequestCount);
        probeStats.setCurrentTime(System.currentTimeMillis());

        // calculate time diff between PS and probe
	    timediffCount ++;
	    // Every tenth call, combined with computeResoureStats, refreshes the probe time diff.
	    if(timediffCount >= 10)
	    {
		  timediffCount = 0;
		  getTimeDiff();
	    }
    }


    /**
     * Returns probe statistics.
     * @return com.welnomex.model.ProbeStats
     */
    protected ProbeStats getProbeStats()
    {
        // Callers get a clone, so they cannot change the live statistics.
        return (ProbeStats)probeStats.getClone();
    }

     /**
     * Returns probe statistics for Kernel 
     * @return com.welnomex.model.ProbeStats
     */
    protected ProbeStats getProbeStatsForKernel()
    {
        // The clone's request count is replaced with the live counter, which can be newer than the
        // count stored by the last computeProbeStatsAll.
        ProbeStats rVal = (ProbeStats)probeStats.getClone();
        rVal.setNumOfRequests(getNumRequests());
        return rVal;
    }


	/**
	 * Tells whether the record is a GPS request.
	 *
	*/
	protected boolean isGPSRequest(RequestLevelRecord prec)	
	{
		if(prec == null)
		{
			return false;
		}	
		int curRequestType = prec.getRequestType();
		// Only the four GPS types 24 to 27 count; a null record is not a GPS request.
		if((curRequestType != gpsInvokeRequestType && 
			curRequestType != gpsReceiveRequestType && 
			curRequestType != gpsPutRequestType && 
			curRequestType != gpsGetRequestType))
		{
			return false;
		}
		cLog.info("INFO", "In StandardPSVisitor().isGPSRequest -- request type is "
					+ prec.getRequestType());
		return true;
	}

   /**
    * Cleans up
    */
    public void cleanUp()
    {
      //makes sure finalize() is called now
       finalize();
    }       
	    
      
    /**
     * cleanUp calls this directly. Each of the first four steps has its own try block, so one
     * failing step does not stop the rest; the gateway and method-table release steps at the end
     * are not guarded.
     */
    public void finalize()
    {
      cLog.debugMessage("StandardPsVisitor.finalize() -- cleaning up ");
      try
      {
	    if (mPmiTask != null)
	    {
		    mPmiTask.stop();
            mPmiTask = null;
		}
      }
      catch(Exception e) {}
      
      try
      {
        unRegisterMaxRequestLengthPropListener();
      }
      catch(Exception e) {}
      
      try
      {
        if(portalSummaryStats != null)
	    {
            PortalStatsManager.getInstance().deRegisterPortalProbe(mWasName.getOctigateId());
	    }
      }
      catch(Throwable t) {}
      
      try
      {
        if(wbiRequestSummaryStats != null)
	    {
            WbiStatsManager.getInstance().deRegisterWbiProbe(mWasName.getOctigateId());
	    }
      }
      catch(Throwable t) {} 

      // Releases the AA gateway under this visitor's id, then clears and releases the method table
      // registered for the probe in handleHeaderInfo.
      AaGateway.releaseInstanceForServer(mWasName, getID());
      mAaGateway = null;
      mPsGateway = null;
      mMethodTable.clean();
      MethodDetailRepository.releaseInstanceForServer(mWasName.getOctigateId(), mMethodTable);
      mMethodTable = null;
	  resourceStatsManager = null;
    }
	

    public void handleHeaderInfo(WasName wasName)
    {
      if (cLog.isDebugEnabled())
      {
        cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - Enter ");
        cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - ProbeID " + wasName.getOctigateId());
        cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - AppServerName "  + wasName.getAppServerName());
        cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - AdminServerName "  + wasName.getAdminServerName());
        cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - NodeName " + wasName.getNodeName());
      }

      // A second header replaces the first WasName; only a warning is logged.
      if (mWasName != null)
      {
        cLog.warn("WARN", "WasName being overwrittion from " + mWasName.getOctigateId () +" HOST = "+mWasName.getNodeName()+":"+mWasName.getAppServerName() + " to " +wasName.getOctigateId() );
      }
      mWasName = wasName;

      // Registers this visitor under the probe id so that other code can find it through
      // BasePsVisitor.
      BasePsVisitor.addInstanceForServer(wasName.getOctigateId(), this);
      // getServerName caches its result the first time it runs, so the thread name shows the
      // server of the first WasName with a server name set, even if a later header replaces it.
      Thread.currentThread().setName("PSThread:" + getServerName() + ":" + wasName.getOctigateId());

      // Later class-load events fill this table, and method records and lock records are resolved
      // against it by method id.
      mMethodTable.setProbeComponentId(wasName.getOctigateId());
      MethodDetailRepository.setInstanceForServer(wasName.getOctigateId(), mMethodTable);

      // construct resource manager
      resourceStatsManager = new ResourceStatsManager();

	  // connect to AA
	  try
      {
	    // If creation fails, only an error is logged and mAaGateway stays null; the AA send paths
	    // check for null and log instead of sending.
	    mAaGateway = AaGateway.createInstanceForServer(wasName, getID());
      }
      catch (Throwable err)
      {
	    cLog.error("EXCEPTION_CREATING_AAGATEWAY", err);
      }
	  
	  //make PsGateway
	  try
	  {
		  // One PsGateway is kept per probe id; traps are loaded only when this call creates and
		  // registers a new gateway.
		  mPsGateway = PsGateway.getInstanceForServer(wasName.getOctigateId());
		  if(mPsGateway == null)
		  {
			  mPsGateway = new PsGateway(wasName.getOctigateId());
			  PsGateway.setInstanceForServer(wasName.getOctigateId(), mPsGateway);
			  mPsGateway.loadConfiguredTraps();
		  }
	  }
	  catch(Throwable err)
	  {
	      cLog.error("EXCEPTION_CREATING_PSGATEWAY", err);
	  }

	  //register the relationship between the probe and this PS
	  try
	  {
		  LookupAgent lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
		  String psID = Configurator.getInstance().getComponentId();
		  cLog.debugMessage("Setting relationship between Probe " + wasName.getOctigateId() + " PS ID = "  + psID);
		  cLog.info("INFO", "Setting relationship between Probe " + wasName.getOctigateId() + " PS ID = "  + psID);
		  synchronized(lookupAgent)
		  {
			  lookupAgent.setRelationship(wasName.getOctigateId(), psID);
		  }
		}
		  catch(KernelException kernelExc)
		{
		  cLog.error("EXCEPTION_SETTING_RELATIONSHIP", kernelExc);
	    }	
	
       try
      {
	    // isPmiAvailable always returns true here, so the PMI task starts whenever the header
	    // names an admin or app server.
	    if (isPmiAvailable() &&
	        (wasName.getAdminServerName() != null ||
	        wasName.getAppServerName() != null))
	    {
	      cLog.debugMessage("Registering " + mWasName.getOctigateId() + " at " + new Timestamp(System.currentTimeMillis()));
	      mPmiTask = PmiTaskFactory.getInstance().getPmiTask(wasName);
	      mPmiTask.start();
	    }
      }
      catch(Exception exc)
      {
	    cLog.error("EXCEPTION_STARTING_PMI", exc);
      }
 
       try
     {
     
	 // Re-reads the limit in case it changed after the constructor ran; the listener registration
	 // below does nothing if one is already registered.
	 mMaxReqLen =
	     Configurator.getInstance().getPropertyInt(Configurator.REQUEST_MAX_LEN_PROP, Configurator.REQUEST_MAX_LEN_DEFAULT);
	 registerMaxRequestLengthPropListener();
     }
     catch(Exception exc)
     {
     cLog.error("EXCEPTION_REGISTERING_REQUEST_LENGTH", exc);
     }

      cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - Exit ");
    }


   public void handleClassLoadEvent(MethodDetail methodDetail)
    {
      int methodId = methodDetail.getMethodID();
      if (cLog.isDebugEnabled())
      {
        cLog.debugMessage("StandardPsVisitor.handleClassLoadEvent() - Enter ");
        cLog.debugMessage("handleClassLoadEvent.Adding Method ID " + methodId);
        cLog.debugMessage("handleClassLoadEvent.Adding ClassName " + methodDetail.getClassName());
        cLog.debugMessage("handleClassLoadEvent.Adding MethodName " + methodDetail.getMethodName());

        String fullName = MethodDetailRepository.GetFullName (methodDetail);
        cLog.debugMessage("handleClassLoadEvent :: FULL NAME =  '" + fullName + "'");

        }
      // The detail has to be stored before method records with this id arrive, because processMLR
      // drops records whose id has no detail.
      mMethodTable.setMethodDetail(methodId, methodDetail);
	  if(mPsGateway != null)
	  {
		  mPsGateway.sendClassLoadEvent(methodId, methodDetail);
	  }
      cLog.debugMessage("StandardPsVisitor.handleClassLoadEvent() - Exit ");
    }
  
  /**
   * Removes each id's detail, so later method records with those ids are dropped, and lock records
   * naming them are not resolved.
   */
  public void handleClassUnLoadEvent(ClassUnLoadRecord unloadRecord)
  {
    ArrayList list = unloadRecord.getmethodList();
    int size = list.size();
    for(int i = 0; i < size; i++)
    {
      mMethodTable.removeMethodDetail((Integer)list.get(i));
    }
  }

   public void handleSamplingRateEvent(ProbeSamplingRate samplingRate)
    {
      if(mAaGateway != null)
      {
	    mAaGateway.setProbeSamplingRate(samplingRate);
      }
      else
      {
        cLog.debugMessage("StandardPsVisitor.handleSamplingRateEvent() -- AaGateway is null ");
      }
    }

  /**
   * Enter/exit value 1 starts a GC; any other value ends the pending GC on the same context.
   */
  public void handleGCRecord(GCRecord record)
  {
    ExecutionContext execCtx = new ExecutionContext(mWasName.getOctigateId(), record.getThreadID());
    // 1 marks the start of a GC
    if(record.getEnterExit() == 1)
	{
      // A second start replaces the pending one after the warning, so the earlier start time is
      // lost.
      if(mGCMap.get(execCtx) != null)
      {
	    cLog.warn("WARN", "Got GC Start event when there is already one GC Start Event pending for execCtx " + execCtx);
	  }
	  GarbageCollectionRecord gcrecord = new GarbageCollectionRecord();
	  gcrecord.setOctigateID(mWasName.getOctigateId());
	  gcrecord.setStartWallClock(record.getWallClock());
	  mGCMap.put(execCtx,gcrecord);
    }
    else
	{
      GarbageCollectionRecord gcrecord = (GarbageCollectionRecord)mGCMap.get(execCtx);
	  // An end with no pending start returns before the trap send below, so it is never forwarded.
	  if(gcrecord == null)
	  {
	    cLog.warn("MISSING_GC_START", new Object[] {execCtx});
	    return;
	  }
	  gcrecord.setHeapSize(record.getHeapSize());
	  long timediff = getTimeDiff();
      // The diff is in milliseconds and wall clocks in microseconds, hence the factor 1000: a diff
      // of 5 ms adds 5000 to both the start and the end.
      gcrecord.setStartWallClock(gcrecord.getStartWallClock()+(timediff*1000));
      gcrecord.setEndWallClock(record.getWallClock() + (timediff*1000));
	  sendGCRecordToAA(gcrecord);
	  mGCMap.remove(execCtx);
    }
    mPsGateway.sendGcRecord(record);
  }


  public void handleMQISRStat(MQISRStat mqiStat)
  {
      mqiStat.setOctigateID(mWasName.getOctigateId());
      // Here the diff is added without the factor 1000 used for GC and request wall clocks.
      mqiStat.setCollectionTime(mqiStat.getCollectionTime() + getTimeDiff());
      if(mAaGateway != null)
      {
	     mAaGateway.sendMQISRData(mqiStat);
      }
      else
      {
        cLog.debugMessage("StandardPsVisitor.handleMQISRStat() -- AaGateway is null ");
      }
  }


  public void handleCTGSRStat(CTGSRStat ctgStat)
  {

      ctgStat.setOctigateID(mWasName.getOctigateId());
      ctgStat.setCollectionTime(ctgStat.getCollectionTime() + getTimeDiff());
      if(mAaGateway != null)
      {
	     mAaGateway.sendCTGSRData(ctgStat);
      }
      else
      {
        cLog.debugMessage("StandardPsVisitor.handleCTGSRStat() -- AaGateway is null ");
      }
   
  }

  /**
   * Failures are only logged; a GC record that is not sent is not retried.
   */
  private void sendGCRecordToAA(GarbageCollectionRecord gcrecord)
  {
    try
	{
      AAHeapGateWay heapGateway = AAHeapGateWay.getInstance();
	  if(heapGateway != null)
	  {
        heapGateway.sendEventToAA(gcrecord);
      }
	  else
	  {
	    cLog.warn("NULL_AA_HEAP_GATEWAY");
	  }
    }
	catch(Exception e)
	{
	  cLog.warn("EXCEPTION_GC_RECORD_SEND",e.getMessage());
	}
  }

  public void handleMethodLevelRecordEvent(MethodRecord mr)
  {
    cLog.debugMessage("StandardPsVisitor.handleMethodLevelRecordEvent() - Enter ");

    ExecutionContext execCtx = new ExecutionContext(mWasName.getOctigateId(), mr.getThreadID());
    mr.setExecutionContext(execCtx);

    // Records on a corrupted thread are counted but not processed, and are not forwarded to the
    // trap gateway.
    if(corruptedThreads.contains(execCtx))
    {
        incrementMethodCount();
	return;
    }


    if (cLog.isDebugEnabled())
    {
      cLog.debugMessage("StandardPsVisitor.handleMethodLevelRecordEvent() -"+
				   "Execution Context is  " + mr.getExecutionContext());
      cLog.debugMessage("StandardPsVisitor.handleMethodLevelRecordEvent() - "+
				   "ENTER EXIT is  " + mr.getMethodType());
    }

    // An exception while processing is logged, and the record is still forwarded to the trap
    // gateway.
    try {
    processMLR(mr);
    }
    catch(Exception exc)
    {
        exc.printStackTrace(System.err);
        cLog.error("EXCEPTION_PROCESSING_METHOD", exc);
    }

	if(mPsGateway != null)
	{
		mPsGateway.sendMethodRecord(mr);
	}
    cLog.debugMessage("StandardPsVisitor.handleMethodLevelRecordEvent() - Exit ");
  }

  private void printRLR(RequestLevelRecord rlr)
  {
    cLog.warn("WARN", " printing ::: octigateID = " + rlr.getOctigateID() + " applicationname = "+rlr.getApplicationName()
			 + " REQUESTNAME = " + rlr.getRequestName()
			 + " URL = " + rlr.getURL()
			 + " ENTER EXIT is  " + rlr.getEnterExit()
                         + "stackdepth = " + rlr.getStackDepth() + " request type= " + rlr.getRequestType() + " threadId " + rlr.getThreadID());


  }
  public void handleRequestLevelRecordEvent(RequestLevelRecord rlr)
  {
    cLog.debugMessage("StandardPsVisitor.handleRequestLevelRecordEvent() - "+
					   "Enter ");
    ExecutionContext execCtx = new ExecutionContext(mWasName.getOctigateId(), rlr.getThreadID());
    rlr.setExecutionContext(execCtx);

    // Only a top-level start (enter, depth 1) takes the thread off the corrupted list; that record
    // then goes on to processRLR, and every other record on the thread is dropped.
    if(corruptedThreads.contains(execCtx))
    {
        if(rlr.getEnterExit() == 1 && rlr.getStackDepth() == 1)
        {
            corruptedThreads.remove(execCtx);
            cLog.warn("REMOVING_EXECCTX_REQUEST_TYPE", new Object[] {new Integer(rlr.getRequestType())});
        }
        else
        {
            cLog.warn("DROPPING_FOR_REQUEST_TYPE", new Object[] {new Integer(rlr.getRequestType())});
            return;
        }
    }
	
    if (cLog.isDebugEnabled())
    {
      cLog.debugMessage("StandardPsVisitor.handleRequestLevelRecordEvent() -"+
				   "Execution Context is  " + rlr.getExecutionContext());
      cLog.debugMessage("StandardPsVisitor.handleRequestLevelRecordEvent() - "+
				   "REQUESTNAME = " + rlr.getRequestName()
				   + " URL = " + rlr.getURL()
				   + " ENTER EXIT is  " + rlr.getEnterExit()
                         + " REQUEST TYPE is " + rlr.getRequestType());
    }
    try
    {
      // Request records reach the trap gateway only from inside processRLR, through sendRLRToTrap.
      processRLR(rlr);
    }
    catch(Exception exc)
    {
        exc.printStackTrace(System.err);
        cLog.error("EXCEPTION_PROCESSING_REQUEST", exc);
    }
    cLog.debugMessage("StandardPsVisitor.handleRequestLevelRecordEvent() - "+
					   "Exit ");

    
  }
  
  public void handleRequestErrorEvent (RequestLevelRecord rlr)
  {
    cLog.debugMessage("StandardPsVisitor.handleRequestErrorEvent() - Enter ");

    // An error record also takes part in the mod-level check, so it can flag open traces as having
    // switched levels.
    checkProbeModLevel(rlr.getModLevel());

	incrementNumRequestErrors();

	ExecutionContext execCtx = rlr.getExecutionContext();
	if(execCtx == null)
	{
	  execCtx = new ExecutionContext(mWasName.getOctigateId(), rlr.getThreadID());
	  rlr.setExecutionContext(execCtx);
	}
	// The error is counted and forwarded but never added to a trace.
	mPsGateway.sendRequestErrorEvent(rlr);
	cLog.debugMessage("StandardPsVisitor.handleRequestErrorEvent() - End ");
  }
  
  public void handleAsyncMessageEvent(AsyncMessageEvent messageEvent)
  {
    
  }
  
  public final void handleTraceRecordEvent(TraceRecord record)
  {
	// A trace record can also take part in the level switch detection.
	checkProbeModLevel(record.getProbeLevel());
    if(mAaGateway != null)
    {
	 	// Sends the trace record to AA.
	 	mAaGateway.sendTraceRecordToAA(record);
    }
    else
    {
      cLog.debugMessage("StandardPsVisitor.handleTraceRecordEvent() -- AaGateway is null ");
    }
  }
  
  public final void handleDroppedRecordEvent(DroppedRecord record)
  {
    ExecutionContext execCtx = new ExecutionContext(mWasName.getOctigateId(), record.getThreadID());

    // Once marked, the thread's records are discarded until the next top-level start.
    addToCorruptedRequestList(execCtx);

    // The trace is removed before sendGPSRequestCorrupted, and the removed list is passed to it;
    // if no trace was open, the list is null and only the thread's GPS tokens are dropped.
    ArrayList list = (ArrayList)mActiveRequests.remove(execCtx);

    mGCMap.remove(execCtx);
    
    // Removes both the request stack and the method stack for the thread.
    removeRequestFromStack(execCtx);

    incrementNumCorruptedRequests();

    cLog.warn("DROPPED_RECORD_FOR_EXECCTX", new Object[] {execCtx});
      
    sendGPSRequestCorrupted(execCtx, list);
 }

  private void addToCorruptedRequestList(ExecutionContext execCtx)
  {
     corruptedThreads.add(execCtx);
  }

  /**
   * Follows the same steps as handleDroppedRecordEvent, but clears the pending GC record before
   * removing the trace.
   */
  public final void handlePSDroppedRecordEvent(PSDroppedRecord record)
  {
    ExecutionContext execCtx = new ExecutionContext(mWasName.getOctigateId(), record.getThreadID());

    addToCorruptedRequestList(execCtx);

    mGCMap.remove(execCtx);

    ArrayList list =  (ArrayList)mActiveRequests.remove(execCtx);
    
    removeRequestFromStack(execCtx);

    incrementNumCorruptedRequests();

    cLog.warn("PS_DROPPED_RECORD_EXECCTX", new Object[] {execCtx});

    sendGPSRequestCorrupted(execCtx, list);
  } 

  /**
  * Called when PS restarts
  */
  public void handleRestartEvent()
  {
    cLog.debugMessage("StandardPsVisitor.handleRestartEvent() - Enter ");
    // Only the counters and the WasName are reset; open traces, stacks and corrupted threads are
    // kept, and the handlers need a new handleHeaderInfo before they can dereference mWasName
    // again.
    mMethodCount = 0;
    mNumRequests = 0;
    mNumRequestErrors = 0;
    mNumCorruptedRequests = 0;

    if (mWasName != null)
    {
	mWasName = null;
    }
    cLog.debugMessage("StandardPsVisitor.handleRestartEvent() - Exit ");
  }

  /**
  * Resets the counters, notifies that the probe is unavailable and
  * releases this visitor.
  */
  public void handleExitEvent()
  {
	cLog.debugMessage("StandardPsVisitor.handleExitEvent() - Enter ");
    mMethodCount = 0;
    mNumRequests = 0;
    mNumRequestErrors = 0;
    mNumCorruptedRequests = 0;
	// Nulling the manager is recovered from in processRLR and getResourceStatsManager, which
	// create a new one when it is null.
	resourceStatsManager = null;

    try
    {
        RecentActivityRecorder.getInstance().probeDisconnected(mWasName.getOctigateId());
    }
    catch(Exception e)
	{
        // Could not update the Recent Activity Recorder
        // Since this is not a critical thing to do, we 
        // could safely ignore this.  


	}

	if(mPsGateway != null)
    {
       mPsGateway.sendAvailabilityNotification(false);
    }
    // Runs after the unavailability notice, and dereferences mWasName, so it needs a header to
    // have been handled.
    releaseInstanceForServer(mWasName.getOctigateId(), this);
  }

  public int getMethodCount()
  {
    return mMethodCount;
  }

  public void incrementMethodCount()
  {
    mMethodCount++;
  }
 
  public int getNumRequests()
  {
    return mNumRequests;
  }
  
  private void incrementNumRequests()
  {
    mNumRequests++;
  }

  public int getNumRequestErrors()
  {
    return mNumRequestErrors;
  }

  private void incrementNumRequestErrors()
  {
    mNumRequestErrors++;
  }
  
  public int getNumCorruptedRequests()
  {
    return mNumCorruptedRequests;
  }

  private void incrementNumCorruptedRequests()
  {
    mNumCorruptedRequests++;
  }
  
  public IPmi getPmiTask()
  {
    return mPmiTask;
  }

  public void setPmiTask(IPmi task)
  {
    mPmiTask = task;
  }


  public AaGateway getAaGateway()
  {
    return mAaGateway;
  }

  PsGateway getPsGateway()
  {
	  return mPsGateway;
  }
	  

   /**
     * Sends the methodtrace for the associated ID
     * @param methodTrace
     */
    private void sendRequestToAA(ArrayList methodTrace)
    {
    // A trace sent while the AA gateway is null is logged at debug level and lost.
    if(mAaGateway != null)
    {
	    mAaGateway.sendRequestToAA(methodTrace);
    }
    else
    {
	    cLog.debugMessage("StandardPsVisitor.sendRequestToAA() -- AaGateway is null ");
    }
    }

  
   /**
    * Sends the methodtrace for the associated ID to RecentActivityRecorder
    * @param methodTrace
    */
    private  void sendRequestToRecentActivityRecorder(ArrayList methodTrace)
    {
	    // The recorder gets the same list object that was sent to AA or SamCache.
	    try
	    {
            RecentActivityRecorder.getInstance().recordRequest(mWasName.getOctigateId(), methodTrace);
	    }
	    catch(Exception e)
	    {
		    // Could not update the Recent Activity Recorder.
		    // This is not critical, so only a warning is logged.
	    	cLog.warn("WARN", "Exception occured in RecentActivityRecorder " + e);
	    }
	}

    private boolean checkIfrequestTypeIsJDBC (RequestLevelRecord rlr)
    {
	// Both REQUEST_TYPE_JDBC and type 21 count as JDBC; JDBC traces are not counted as requests
	// and are not sent to the recent-activity recorder.
	if(rlr.getRequestType() == psConstants.REQUEST_TYPE_JDBC|| rlr.getRequestType() == 21)
        {
	    return true;
        }
	else
	    return false;
    }

    private boolean checkIfrequestTypeIsLOCK(RequestLevelRecord rlr)
    {
	if(rlr.getRequestType() == 43)
	{
	    return true;
	}
	else
	    return false;
    }

    /**
     * Only JDBC records, top-level records and type 43 records go to the trap gateway; other
     * nested records do not.
     */
    private void sendRLRToTrap(RequestLevelRecord rlr)
    {
	try {	
	    // only JDBC, top level and lock requests go to the trap gateway
	    if(checkIfrequestTypeIsJDBC (rlr) || rlr.getStackDepth() == 1 || checkIfrequestTypeIsLOCK(rlr))
	    {
		    if(mPsGateway != null)
		    {
			mPsGateway.sendRequestRecord(rlr);
		    }
	    }
	}
	catch (Exception e) 
	{
	    try {
		// A failure while sending is reported through the rate-limited warning.
		warnModulo("PsGateway is null for" + rlr.getExecutionContext());
	    }
	    catch(Throwable t)
	    {}
	}
    }

    void probeSwitchedLevels()
    {
	  Object [] keys;
	// Only the key copy is taken under the lock; lookups run afterwards, and a trace removed in
	// the meantime comes back null and is skipped.
	synchronized(mActiveRequests)
	{
	  keys = mActiveRequests.keySet().toArray();
	}
	 
          ExecutionContext execCtx = null;
	  ArrayList methodList = null;  
          for(int j = 0; j < keys.length; j++) 
	  {
	    execCtx = (ExecutionContext)keys[j];
	    // The flag is set on each open trace's start record, so any trace that spans the level
	    // change carries it.
	    methodList = (ArrayList)mActiveRequests.get(execCtx);
            if(methodList != null && methodList.size() > 0)
            {
	      ((RequestLevelRecord)methodList.get(0)).setProbeSwitchLevels(true);
            }
          }
    }
    void checkProbeModLevel(int modLevel)
    {
	// Example: the first record at level 2 stores 2 without flagging anything; a later record at
	// level 3 logs the switch from 2 to 3, flags every open trace and stores 3.
	if(currentProbeLevel == -1)
	{
	    currentProbeLevel = modLevel;
	}else
	if(modLevel != currentProbeLevel)
	{
	    try{
	    cLog.info("INFO", "Probe " + mWasName.getOctigateId() +
		    " switched levels from " + currentProbeLevel + " to " + modLevel);
	    }catch(Throwable t){}
	    currentProbeLevel =  modLevel;
	    try{
		probeSwitchedLevels();
	       }
	       catch(Throwable t)
	       {}
	}
    }

   void processRLR(RequestLevelRecord rlr)
    {
      if (cLog.isDebugEnabled())
        cLog.debugMessage("StandardPsVisitor.processRLR() with TYPE " + "(" +
			  rlr.getRequestType() + ")  - Enter ");
      ArrayList methodTrace;
      ExecutionContext execCtx = rlr.getExecutionContext();
      // The check runs before a new trace is stored, so a trace opened by this record is not
      // flagged by its own level.
      checkProbeModLevel(rlr.getModLevel());
      Object o = mActiveRequests.get(execCtx);
      // With no open trace, only a depth-1 start opens one. A nested start is dropped with a
      // warning, an exit is dropped with a warning, and any other enter/exit value is ignored.
      if(o == null)
      {
        // 1 marks a request start, 2 a request end
        if(rlr.getEnterExit() == 1)
	{
	  if(rlr.getStackDepth() == 1)
	  {
	  
	    // The mod level sets only the list's starting capacity, not a limit.
	    if(rlr.getModLevel() == psConstants.L3) //If the modLevel is 3, plugin more # of records
	    {
	       methodTrace = new ArrayList(150);
	    }
	    else
	    {
	       methodTrace = new ArrayList(15);
	    }
	    mActiveRequests.put(execCtx, methodTrace);
            //convert the RLR time to PS time
            if(gotTimeDiff)
			{
               rlr.setTimeDiff(getWasName().getTimeDiff() * 1000);
			}
            else
			{
			   rlr.setTimeDiff(getTimeDiff() * 1000);
			}
            // The diff is in milliseconds and is stored on the start record in microseconds. With
            // a diff of 3 ms and a probe wall clock of 1,000,000 µs, the wall clock becomes
            // 1,003,000, and every later record in the trace reuses that 3000.
            rlr.setWallClock(rlr.getWallClockInMicroSecond() + rlr.getTimeDiff());

            methodTrace.add(rlr);

			// The start is pushed so that its exit can be matched and the trace completed.
			pushRequest(execCtx, rlr); 
	   		// A top-level start is not passed to processGPSStart or checkAndModifyLockHeapDetails;
	   		// only starts inside an existing trace are.
	   		sendRLRToTrap(rlr);
	    }
	    else
		{
			cLog.warn("MISSING_MAIN_REQUEST", new Object[] {rlr.getExecutionContext()});
		}
	}
	else if(rlr.getEnterExit() == 2)
	{
	  cLog.warn("MISSING_METHOD_TRACE", new Object[] {rlr.getExecutionContext()});
	}
      }
      else
      {
	methodTrace = (ArrayList)o;
        if(rlr.getEnterExit() == 1)
	{
	  if(rlr.getStackDepth() == 1)
	  {
	    // A new top-level start while a trace is open abandons the old trace: a copy goes to
	    // sendGPSRequestCorrupted, and the list is emptied and reused for the new request. The old
	    // trace is not sent to AA and not counted.
	    warnModulo("Got new request start when there is already another request pending on thread " + rlr.getExecutionContext());
            // The copy is needed because the original list is cleared on the next line and then
            // filled with the new trace.
            ArrayList list = (ArrayList)methodTrace.clone();
	    methodTrace.clear();
	    // The stacks are emptied rather than removed, so the start pushed below goes onto a clean
	    // stack.
	    clearRequestStack(execCtx);
	    sendGPSRequestCorrupted(execCtx, list);
            if(gotTimeDiff)
              rlr.setTimeDiff(getWasName().getTimeDiff() * 1000);
            else
              rlr.setTimeDiff(getTimeDiff() * 1000);	
            rlr.setWallClock(rlr.getWallClockInMicroSecond() + rlr.getTimeDiff());
            methodTrace.add(rlr);
	  }
	  else
	  {
            // A nested start takes the trace's stored diff instead of a fresh one, so all records
            // in a trace are shifted by the same amount.
            rlr.setWallClock(rlr.getWallClockInMicroSecond() + ((RequestLevelRecord)methodTrace.get(0)).getTimeDiff());
            checkForMethodTraceSize(methodTrace, execCtx);
	    // A nested start left out of the trace by the L1 filter is still pushed below, so its exit
	    // can still be matched.
	    if (checkToStoreNestedRequest(rlr)==true)
            {

	      methodTrace.add(rlr);
	    }
	  }
	  pushRequest(execCtx,rlr);
		sendRLRToTrap(rlr);
	
			// processGPSStart notifies SamGateway for types 24 to 27 and returns true. The request
			// name then becomes a token for the thread, and the trace is flagged as multi-server.
			if(processGPSStart((((RequestLevelRecord)methodTrace.get(0)).getTimeMillis()), rlr))

			{
				ArrayList tokenList = (ArrayList)gpsTokens.get(execCtx);
				if(tokenList == null)
				{
					tokenList = new ArrayList();
					gpsTokens.put(execCtx, tokenList);
				}
				tokenList.add(rlr.getRequestName());

            	((RequestLevelRecord)methodTrace.get(0)).setMultiServerRequest(true);
        	}
	
		// Runs after the record has been stored and handed to the trap gateway; the trace holds
		// the same object, so the stored record's names are rewritten too.
		checkAndModifyLockHeapDetails(rlr);
    }
	else if(rlr.getEnterExit() == 2)
    {
	        //Check whether the matching start request is found or not.
	        RequestLevelRecord matchingStart =  peekRequest(execCtx);
			if (matchingStart != null && matchingStart.getRequestType() != psConstants.REQUEST_TYPE_UNKNOWN)
	        {
                    // An exit is corrupt when its type differs from the start's, except for a JSP
                    // start ended by an HTTP exit, when its depth differs, or when the start
                    // record is flagged corrupt. A JSP start at depth 2 closed by an HTTP exit at
                    // depth 2 matches; an EJB start closed by an HTTP exit does not.
                    if((matchingStart.getRequestType() != rlr.getRequestType() && !(matchingStart.getRequestType() == psConstants.REQUEST_TYPE_JSP 
                                                                               && rlr.getRequestType() == psConstants.REQUEST_TYPE_HTTP) )
				  || matchingStart.isMethodTraceCorrupted()    ||
                                   matchingStart.getStackDepth() !=
                                   rlr.getStackDepth())
                    {
                        cLog.info("INFO", "RequestRecord is corrupted " +
				     rlr.getExecutionContext() + " matchingRequestType: " + matchingStart.getRequestType() +
				     " matchingStackDepth: " + matchingStart.getStackDepth() + " currenRequestType: " + rlr.getRequestType()
				      + " currentStackDepth " + rlr.getStackDepth()	 );

                        if (cLog.isDebugEnabled())
                        {
                            // Only the trace list's request records are printed, as
                            // [type,depth,enterExit].
                            ArrayList traceList  = (ArrayList)mActiveRequests.get(rlr.getExecutionContext());
                            StringBuffer buf = new StringBuffer();
                            buf.append("Start of the Request :");

                            if (traceList != null)
                            {
                                for(int i=0; i< traceList.size(); i++)
                                {
                                        if(traceList.get(i) instanceof RequestLevelRecord )
                                        {
                                                RequestLevelRecord rlrInTrace = (RequestLevelRecord)traceList.get(i);
                                                buf.append("[" + rlrInTrace.getRequestType() +
                                                               "," + rlrInTrace.getStackDepth() +
                                                               "," + rlrInTrace.getEnterExit()+"]");
                                        }
                                }
                            }
                            buf.append("End of Request");
                            cLog.debugMessage(buf.toString());
                        }
        
                      // The stack is not popped on this path, so the unmatched start stays on top.
                      // Once the top is the flagged top-level start, every further exit on the
                      // trace also lands here.
                      rlr.setWallClock(rlr.getWallClockInMicroSecond() + ((RequestLevelRecord)methodTrace.get(0)).getTimeDiff());
                      ((RequestLevelRecord)methodTrace.get(0)).setMethodTraceCorrupted(true);
                      if(checkToStoreNestedRequest(rlr))
		      {
                        methodTrace.add(rlr);
                      }
                      // Only a depth-1 corrupt exit ends the trace: it is counted as corrupted and
                      // removed with its stacks, then given to the SAM corruption notice and the
                      // recent-activity recorder, but never sent to AA.
                      if(rlr.getStackDepth() == 1)
                      {
                        incrementNumCorruptedRequests();

                        ArrayList list  = (ArrayList)mActiveRequests.remove(execCtx);

	                removeRequestFromStack(execCtx);
                        try {
	                    sendGPSRequestCorrupted(execCtx, list);
                            sendRequestToRecentActivityRecorder(methodTrace);
			} catch (Exception excep) {
			    cLog.warn("WARN", excep);}
                        }
                    }
                    else
                    {
                    // A matched exit copies the request details from its start record, since the
                    // exit record's own details are not used.
                    rlr.setWallClock(rlr.getWallClockInMicroSecond() + ((RequestLevelRecord)methodTrace.get(0)).getTimeDiff());
                    // Take the request details from the matching start record
                    if (rlr.getRequestType() == psConstants.REQUEST_TYPE_JSP || rlr.getRequestType() == psConstants.REQUEST_TYPE_HTTP) {
 						// The exit takes the start's type, so a JSP start closed by an HTTP exit
 						// is recorded as JSP.
 						rlr.setRequestType(matchingStart.getRequestType());
						rlr.setRequestName(matchingStart.getRequestName());
					}else if (rlr.getRequestType() == psConstants.REQUEST_TYPE_EJB) {
						rlr.setRequestName(matchingStart.getRequestName());
						rlr.setURL(matchingStart.getURL());
						rlr.setApplicationName(matchingStart.getApplicationName());
					}else {
						rlr.setRequestName(matchingStart.getRequestName());
						rlr.setURL(matchingStart.getURL());
						rlr.setApplicationName(matchingStart.getApplicationName());
						rlr.setDestructiveGet(matchingStart.isDestructiveGet());
					}

                   if(checkToStoreNestedRequest(rlr))
		   {
                      methodTrace.add(rlr);
		   }	
                   // The start is popped only for a matched exit.
                   popRequest(execCtx);
                   
					try {
					// Recreated here because handleExitEvent nulls it; any error in resource
					// accounting is swallowed so that the trace still completes.
					if(resourceStatsManager == null)
					{
						 resourceStatsManager = new ResourceStatsManager();
					}
					resourceStatsManager.resourceRequestCompleted(matchingStart, rlr);
					} catch (Throwable e){}					

			try {
                	   int requestType = rlr.getRequestType();
                	   // Durations are millisecond differences between the exit and the matching
                	   // start; a start at 1000 ms and an exit at 1250 ms record 250.
                	   if(requestType == PORTAL_REQUEST_TYPE || requestType == PORTLET_REQUEST_TYPE) 
                	   {
				portalSummaryStats().add(requestType, rlr.getRequestName(), (rlr.getTimeMillis() - matchingStart.getTimeMillis()));
                    	   }
			} catch(Throwable t) {}

			try {
                	   int requestType = rlr.getRequestType();
                	   // Type 29 requests feed the WBI statistics, creating and registering them
                	   // on first use.
                	   if(requestType == 29)
                	   {
                               cLog.info("INFO", "Got a request of type DOVERBFOR");
			       wbiRequestSummaryStats().add(requestType, rlr.getRequestName(), (rlr.getTimeMillis() - matchingStart.getTimeMillis()));
                    	   }
			} catch(Throwable t) {}

            // The trap gets the exit after its details were copied from the start.
            sendRLRToTrap(rlr);
	    
				// processGPSEnd notifies SamGateway only for types 24 to 27, passing the trace
				// start's time in milliseconds.
				processGPSEnd(((RequestLevelRecord)methodTrace.get(0)).getTimeMillis(), rlr);

		         // An empty stack means the top-level request has ended. For example, an HTTP
		         // start, a nested EJB start and exit, and then the HTTP exit take the depth 1, 2,
		         // 1, 0, and the trace is shipped on that last exit.
		         if(getRequestStackDepth(execCtx) == 0)
                 {
                    mActiveRequests.remove(execCtx);

                    if (checkIfrequestTypeIsJDBC(rlr) == false)
                      incrementNumRequests();

                    // The span is added for JDBC traces as well, even though they are not counted
                    // as requests.
                    totalResponseTime += rlr.getWallClockInMicroSecond() - matchingStart.getWallClockInMicroSecond();
                    // When the trace contained GPS starts, the trace goes to SamCache with a
                    // sampling decision from AA; otherwise it goes straight to AA.
                    ArrayList tokenList = (ArrayList)gpsTokens.remove(execCtx);
	            if(tokenList != null && tokenList.size() > 0)
					{
						boolean sampled = checkForSampling(methodTrace);
						((RequestLevelRecord)methodTrace.get(0)).setSampled(sampled);
			
						cLog.info("INFO","Checked whether sampling to be done for this GPS request: " + sampled);
						SamCache.getInstance().requestCompleted(tokenList, methodTrace, sampled);
					}
					else
					{
						sendRequestToAA(methodTrace);
                    }
                    if (checkIfrequestTypeIsJDBC(rlr) == false)
                    {
	    	    
                     sendRequestToRecentActivityRecorder(methodTrace);
                    }
	         }
                    }

	    }else
        {
            cLog.info("INFO", "Matching Start is null for the request : " + "TYPE" + rlr.getRequestType());
        }
	  }
      }
	    cLog.debugMessage("StandardPsVisitor.processRLR() - Exit ");
    }


    public boolean checkToStoreNestedRequest(RequestLevelRecord rlr)
    {
       // At level L1, nested records are kept only for GPS request types; depth-1 records and
       // records at any other level are always kept.
       boolean checkPassed = true; //By default pass
	int curRequestType = rlr.getRequestType();
       if(rlr.getModLevel() == psConstants.L1 && rlr.getStackDepth() > 1)
       {
	   if(!PSUtils.isGPSRequestType(curRequestType)) 
           checkPassed = false;
       }
       return checkPassed;
    }

   
    /**
     * Without an active trace, a method record is dropped with a rate-limited warning, unless
     * create_request_boundary is on. In that case a synthetic start of type 1 opens a trace; a
     * method id without class-load detail is dropped with a warning instead. That
     * first record is not pushed on the method stack, not counted, and not shifted by a time diff.
     */
    void processMLR(MethodRecord mr)
    {
      if (cLog.isDebugEnabled())
      {
        cLog.debugMessage("StandardPsVisitor.processMLR() - Enter ");

        MethodDetail md = mMethodTable.getMethodDetail(mr.getMethodID());

        String fullName = MethodDetailRepository.GetFullName (md);
        cLog.debugMessage("ProcessMLR-- FULL NAME = " + fullName);
      }
      ArrayList methodList = null;
      ExecutionContext execCtx = mr.getExecutionContext();
      Object o = mActiveRequests.get(execCtx);
      if(o == null)
      {
	 // The rate-limited warning is given only when inference is off; with inference on, the trace
	 // is opened below.
	 if(!createDummyRequestBoundary)
           warnModulo("Start request missing for method trace on thread " + execCtx);
	 if(createDummyRequestBoundary)
	  {
	    cLog.warn("WARN", "Infering request ....");
           
	    // The detail has to be resolved before the method name can be set on the record.
	    MethodDetail md = mMethodTable.getMethodDetail(mr.getMethodID());
	    if(md == null)
	    {
               warnModulo("Couldn't find CLASSLOAD record for method id " + mr.getMethodID());
               return;
            }
	    // With the signature option on, the signature is appended to the method name, so the same
	    // method can look different depending on configuration.
	    if(!displaySignature)
	    mr.setMethodDetail(md.getClassName(), md.getMethodName());
	    else
	    mr.setMethodDetail(md.getClassName(), md.getMethodName()+md.getMethodSignature());

           RequestLevelRecord inferredReq = inferRequest(execCtx, mr);
           ArrayList methodTrace = new ArrayList();
	   // Since this record is not on the method stack, its later exit meets either an empty stack,
	   // where it is discarded, or another method's id, where it is counted as a mismatch.
	   mActiveRequests.put(execCtx, methodTrace);
           methodTrace.add(inferredReq);
           methodTrace.add(mr);
	   // The synthetic start goes on the request stack so that a later request exit can close the
	   // trace.
	   pushRequest(execCtx, inferredReq);
	 
	  }

      }
      else
      {
         methodList = (ArrayList)o;
         // A method whose class-load record is missing is dropped without being counted.
         MethodDetail md = mMethodTable.getMethodDetail(mr.getMethodID());
	    if(md == null)
	    {
               warnModulo("Couldn't find CLASSLOAD record for method id " + mr.getMethodID());
               return;
            }

	    if(!displaySignature)
	    mr.setMethodDetail(md.getClassName(), md.getMethodName());
	    else
	    mr.setMethodDetail(md.getClassName(), md.getMethodName()+md.getMethodSignature());
        // The size check runs before this record is added, so a trace can hold one record more
        // than the limit.
        checkForMethodTraceSize(methodList, execCtx);		
		
        // Method ids are compared as strings, because that is how the method stack stores them.
        String methodID = mr.getMethodID()+"";
        // 2 marks a method end
        if(mr.getMethodType() == psConstants.METHOD_EXIT_TYPE)
        {
	  // An exit with no open entry is dropped without being counted.
	  String lastMethodEntry = peekMethod(execCtx);
          if(lastMethodEntry == null)
          {
               // cant do anything
             return;
          }
	  else
	  if(!lastMethodEntry.equals(methodID))
	  {
	   // A mismatched exit is counted but not stored, and the stack is not popped. With a stack of
	   // [5, 7], an exit for 5 leaves 7 on top.
	   if(!corruptedMethods.contains(methodID))
             corruptedMethods.add(methodID);
           incrementMethodCount();
           return;
	  }else
	    popMethod(execCtx);
        }else
        {
            // Any method type other than METHOD_EXIT_TYPE is treated as an entry.
            pushMethod(execCtx, methodID);
	}
        // Shifts the record's clock by the trace's stored diff in microseconds; with a 3000 µs
        // diff, 500 becomes 3500.
        mr.setElapsedClock(mr.getElapsedClock() + ((RequestLevelRecord)methodList.get(0)).getTimeDiff());
	methodList.add(mr);
	incrementMethodCount();
      }
      cLog.debugMessage("StandardPsVisitor.processMLR() - Exit ");
    }
 

      
    private void checkForMethodTraceSize(ArrayList methodList, ExecutionContext execCtx)
    {
        // Check the records' size.  If it passes the maximum ( default= 10,000 ),
        // half of the records are removed from the front, keeping the start request
        // as the first node.

        int size = methodList.size();
        // Example: with a limit of 10 and 11 records, 5 are removed from indices 1 to 5, which
        // leaves the start and the 5 newest records.
        if (size > mMaxReqLen)
        {
                // The flag tells consumers of the trace that some of its records were dropped.
                RequestLevelRecord   first = ((RequestLevelRecord )methodList.get(0));
                // Mark the method trace as wrapped.
                first.setMethodTraceWrapped(true);
                int noOfMethodsToRemove = size / 2;
                // The guard keeps the start record; with only one record, no range is cleared.
                if (noOfMethodsToRemove >= 0 && noOfMethodsToRemove < (size-1))
                {
                        // get rid of some records, keeping the start request
                        methodList.subList(1, 1+noOfMethodsToRemove).clear();
                }

                cLog.warn("MAX_RECORDS_REACHED", new Object[] {new Integer(noOfMethodsToRemove), execCtx, new Integer(execCtx.getThreadId())} );
        }
    }

    /**
     * Builds a start from the first method record of an unknown request: the type is fixed to
     * HTTP, the names and URL to UNKNOWN, and the wall clock comes from the method's elapsed clock
     * with no time diff applied.
     */
    protected RequestLevelRecord inferRequest(ExecutionContext execCtx, MethodRecord mlr)
    {
	RequestLevelRecord inferred = new RequestLevelRecord();
	inferred.setEnterExit((short)1);
	inferred.setExecutionContext(execCtx);
	inferred.setCpuClock(mlr.getElapsedCpu());
	inferred.setThreadID(mlr.getThreadID());
	inferred.setRequestName("UNKNOWN");
	inferred.setApplicationName("UNKNOWN");	
	inferred.setURL("UNKNOWN");
	inferred.setWallClock(mlr.getElapsedClock());

	inferred.setRequestType(psConstants.REQUEST_TYPE_HTTP);
	cLog.warn("WARN", "infering request as HTTP");
	return  inferred; 
    }

	
	/**
	 * mCnt advances on every call. Calls 1 to 100 log, then every 100th call; at Short.MAX_VALUE
	 * the count goes back to 100.
	 */
	private short mCnt = 0;
	static final short WARN_COUNT = 100;
    /**
     * One counter covers all warnings, so frequent warnings of one kind also thin out the others.
     * At 32767 the count resets to 100, which logs on the next call.
     */
    public void warnModulo(String warnStr)
    {
    if(mCnt < WARN_COUNT || mCnt % WARN_COUNT == 0 )
    {
		cLog.warn("WARN", warnStr);
    }
    mCnt = (mCnt == Short.MAX_VALUE) ? WARN_COUNT : (short) (mCnt + 1);
    }

   /* helper functions */
    void pushMethod(ExecutionContext execCtx, String methodID)
    {
      // Stacks are created on first push and stay in the map until removeRequestFromStack.
      Stack stack = (Stack)mMethodStackMap.get(execCtx);
      if(stack == null)
      {
	 stack = new Stack();
	 mMethodStackMap.put(execCtx,stack);
      }
      stack.push(methodID);
    }

   /**
    * Returns null both when the thread has no stack and when its stack is empty.
    */
   String peekMethod(ExecutionContext execCtx)
   {
     Stack stack =  (Stack)mMethodStackMap.get(execCtx);
     if(stack == null)
       return null;
	 if(stack.size() > 0)
	 return (String)stack.peek();
	 else
	 return null;
   }

   String popMethod(ExecutionContext execCtx)
   {
     Stack stack =  (Stack)mMethodStackMap.get(execCtx);
     if(stack == null)
       return null;
	 if(stack.size() > 0)
 		return (String)stack.pop();
	 else
	 return null;
   }

   /**
    * Pushes starts and synthetic starts only; exits are matched against these and never pushed.
    */
   void pushRequest(ExecutionContext execCtx, RequestLevelRecord rlr)
    {
      Stack stack = (Stack)mRequestStackMap.get(execCtx);
      if(stack == null)
      {
	 stack = new Stack();
	 mRequestStackMap.put(execCtx,stack);
      }
      stack.push(rlr);
    }

   /**
    * Returns null for a missing or empty stack, so a stray exit does not throw.
    */
   RequestLevelRecord popRequest(ExecutionContext execCtx)
   {
     Stack stack =  (Stack)mRequestStackMap.get(execCtx);
     if(stack == null)
       return null;
	 if(stack.size() > 0)
 		return (RequestLevelRecord)stack.pop();
	 else
	 return null;
   }

   RequestLevelRecord peekRequest(ExecutionContext execCtx)
   {
     Stack stack =  (Stack)mRequestStackMap.get(execCtx);
     if(stack == null)
       return null;
	 if(stack.size() > 0)
 		return (RequestLevelRecord)stack.peek();
	 else
	 return null;
   }

   /**
    * A thread with no stack counts as depth 0.
    */
   int getRequestStackDepth(ExecutionContext execCtx)
   {
     Stack stack =  (Stack)mRequestStackMap.get(execCtx);
     if(stack==null)
	 return 0;
     return stack.size();
   }
   
   /**
    * Removes both stacks outright; used when a trace is discarded.
    */
   void removeRequestFromStack(ExecutionContext execCtx)
   {
     mRequestStackMap.remove(execCtx);
     mMethodStackMap.remove(execCtx);
   }

   /**
    * Empties both stacks but keeps them in the maps; used when a new top-level start replaces an
    * open trace on the same thread.
    */
   void clearRequestStack(ExecutionContext execCtx)
   {
     Stack stack =  (Stack)mRequestStackMap.get(execCtx);
     if(stack != null && stack.size() > 0)
 		stack.clear();

     stack =  (Stack)mMethodStackMap.get(execCtx);
     if(stack != null && stack.size() > 0)
 		stack.clear();
		
   }

   /**
    * Stack extends Vector, so the live stack is returned, and changes made through it affect
    * matching.
    */
   Vector getRequestStack(ExecutionContext execCtx)
   {
     return (Vector)mRequestStackMap.get(execCtx);
   }

    public int getActiveRequestsSize() throws Exception
    {
      return mActiveRequests.size();
    }

   /**
   * Prunes requests that have been active longer than the timeout limit.
   * @param maxTimeoutLimit  has to be set in milli seconds
   * @param maxLockTimeoutLimit  limit for requests waiting on a lock, 0 for no limit
   */
    public void pruneActiveRequests(long maxTimeoutLimit, long maxLockTimeoutLimit)
    {
      HashMap activeRequests = getActiveRequests();
      ExecutionContext theKey = null;
      ArrayList methodList = null;
      Object lastRecord = null;
      RequestLevelRecord first = null;
      Object[] keys;
      // Only the key copy is taken under the lock, as in probeSwitchedLevels.
      synchronized(activeRequests)
      {
          keys = activeRequests.keySet().toArray();
      }

      long  rightNow = System.currentTimeMillis();
      for(int j = 0; j < keys.length; j++) 
      {
	theKey = (ExecutionContext)keys[j];
	methodList = (ArrayList)activeRequests.get(theKey);
	if(methodList != null)
        {
        if(useLastRecordForPruning)
        {
                // A last record that is neither a MethodRecord nor a RequestLevelRecord gets time
                // 0, so its age equals the current time and the trace exceeds any ordinary limit.
                lastRecord = methodList.get(methodList.size() -1);
                 long lastrecordTime = 0;
                if(lastRecord instanceof MethodRecord)
                        lastrecordTime = ((MethodRecord)lastRecord).getTimeMillis();
                else if(lastRecord instanceof RequestLevelRecord)
                        lastrecordTime = ((RequestLevelRecord)lastRecord).getTimeMillis();
                long timeActive = rightNow - lastrecordTime;
                // Example: with a limit of 60000 ms and a lock limit of 300000 ms, a trace idle
                // for 120000 ms that is waiting on a lock is kept, and one idle for 400000 ms is
                // pruned. With a lock limit of 0, a waiting trace is kept for as long as it waits.
                if (timeActive > maxTimeoutLimit )
                {
			/*
			Conditions under which we don't prune:
			1. LockRequest is the last request for which request start has been seen 
			and the request has been  waiting for lock for time lesser than maxLockTimeOutLimit
			*/
			if(!checkRequestWaitingOnLock(theKey) || (maxLockTimeoutLimit != 0 && timeActive > maxLockTimeoutLimit))
			{
	                	cLog.warn("REQUEST_TIME_ELAPSED", new Object[] {new Integer(theKey.getThreadId())});
                    // A pruned trace is dropped without counting it as corrupted and without
                    // marking its thread, so later records on that thread are handled as if no
                    // trace were open.
                    ArrayList list = (ArrayList)activeRequests.remove(theKey);
		            if(cLog.isDebugEnabled())
				cLog.debugMessage("Removing long standing request with key" + theKey + " from ActiveRequest List");
                    removeRequestFromStack(theKey);
	                sendGPSRequestCorrupted(theKey, list);
			}
			else
			{
				cLog.debug("DEBUG", "Skipping pruning long standing request as it is waiting on lock " + theKey.getThreadId());
			}
                }
                                                                                                                             
        }else
        {
           // In this mode, age is measured from the start record, so a long trace that is still
           // active can be pruned.
           first = (RequestLevelRecord)methodList.get(0);
           long timeActive = rightNow - first.getTimeMillis();
           if (timeActive > maxTimeoutLimit )
           {
		if(!checkRequestWaitingOnLock(theKey) || (maxLockTimeoutLimit !=0 && timeActive > maxLockTimeoutLimit))
		{
			cLog.warn("WARN", "deleteing request as time has elapsed for " + theKey.getThreadId());
				ArrayList list = (ArrayList)activeRequests.remove(theKey);
            cLog.debugMessage("Removing " + theKey + " from ActiveRequest List");
            removeRequestFromStack(theKey);
        		sendGPSRequestCorrupted(theKey, list);
			}
			else
			{
				cLog.debug("DEBUG",  "Skipping pruning long standing request as it is waiting on lock " + theKey.getThreadId());
			}
           }
	    }
	  }
      } 


        // Pending GC starts expire under the same limit with no lock exemption; the key copy here
        // is taken without a lock.
        keys = mGCMap.keySet().toArray();
	for(int i = 0; i < keys.length; i++) 
	{
	  theKey = (ExecutionContext)keys[i];
	  GarbageCollectionRecord rec = (GarbageCollectionRecord)mGCMap.get(theKey);
	  if((rightNow - rec.getStartTimeInMillis()) > maxTimeoutLimit )
	  {
	    if(cLog.isDebugEnabled())
	      cLog.debugMessage("removing GC Event... for " + theKey);
	    mGCMap.remove(theKey);
	  }
	} 
    }

    protected boolean checkRequestWaitingOnLock(ExecutionContext pKey)
    {
	if(pKey == null)
	    return false;
	// Only the innermost open start is checked.
	RequestLevelRecord rlr = peekRequest(pKey);
	if(rlr == null)
	{
	    return false;
	}
	

	int requestType = rlr.getRequestType();
	// A top start of type 44, or of type 43 with enter/exit 1, counts as waiting on a lock.
	if(requestType == 44) return true;
	else if(requestType == 43 && rlr.getEnterExit() == 1)
	{
	    return true;
        }else
	return false;
    }

   /**
    * The diff is in milliseconds.
    */
   public  long getTimeDiff()
   {
     long timeDiff = mWasName.getTimeDiff();
     long timeDiffCollectionTime = mWasName.getTimeDiffCollectionTime();

     // The stored diff is reused while its collection time is set and at most
     // psHelper.timeDiffDriftInterval ms old; a collection time of -1 means no diff has been
     // collected yet.
     if(timeDiffCollectionTime != -1 && (System.currentTimeMillis() - timeDiffCollectionTime) <= psHelper.timeDiffDriftInterval)
        gotTimeDiff = true;
     else
	 {
        try 
		{
          // A fresh diff is stored on the WasName with its collection time, which is the value
          // processRLR reads directly once gotTimeDiff is true.
          timeDiff =  ProbeTimeDiffFinder.getTimeDiff(mWasName.getOctigateId());
          mWasName.setTimeDiff(timeDiff);
          mWasName.setTimeDiffCollectionTime(System.currentTimeMillis());
          gotTimeDiff = true;
          try
		  {
             cLog.info("INFO", "Time Diff between PS and probe "  + mWasName.getOctigateId() + " in milli secs is " + timeDiff);
          }catch(Throwable te){}
        }
		catch(Exception excep) 
		{
          // On failure, 0 is returned, and the stored diff, its collection time and gotTimeDiff
          // are left as they were.
          timeDiff = 0;
          try
         { 
            cLog.error("EXCEPTION_GETTING_PROBE_TIME", mWasName.getOctigateId());
          }catch(Throwable te){}
        }
     }
	return timeDiff;
   }

   /**
    * Delegates to the AA gateway with no null check, so it needs a gateway.
    */
   public boolean checkForSampling(ArrayList list)
   {
      return mAaGateway.checkForSampling(list);
   }

   public void sendGPSRequestToAA(ArrayList methodTrace, boolean clearedSampling, boolean gpsSampled)
   {
      mAaGateway.sendRequestToAA(methodTrace, clearedSampling, gpsSampled);
   }

   /**
    * Always true here; it controls whether handleHeaderInfo starts a PMI task.
    */
   public boolean isPmiAvailable()
   {
      return true;
   }

   public ArrayList getMethodTrace(ExecutionContext execCtx)
   {
     return (ArrayList)mActiveRequests.get(execCtx);
   }

	/**
	 * Creates a manager when handleExitEvent has nulled it.
	 */
	public ResourceStatsManager getResourceStatsManager()
	{
		if(resourceStatsManager == null)
		{
			resourceStatsManager = new ResourceStatsManager();
		}
  		return resourceStatsManager;
	}

	public GpsExecutionContext getGpsExecutionContext(ExecutionContext execCtx)
	{
	  return (GpsExecutionContext)gpsRequests.get(execCtx);
	}

    HashMap getActiveRequests()
    {
      return mActiveRequests;
    }

    
    public WasName getWasName()
    {
      return mWasName;
    }
	
	public String getServerName()
	{
	  if(mServerName == null && mWasName != null)
	  {
	    String octigateId = mWasName.getOctigateId();
	    // Example: a probe id "x.7" with admin server "A" and app server "S" gives "A:S.7"; an id
	    // with no dot gives "A:S". The result is cached while mWasName is set.
	    int index =octigateId.indexOf(".");
		if(index != -1)
		{
	     mServerName = mWasName.getAdminServerName() + ":" +
			         mWasName.getAppServerName() + "." +
				     octigateId.substring(index+1);
		}else
		{
		  mServerName = mWasName.getAdminServerName() + ":" +
		                mWasName.getAppServerName();
		}

      }
	  return mServerName;
	}

	/**
	 * Reads REQUEST_MAX_LEN_PROP whatever property triggered the callback.
	 */
	private  void updateMaxRequestLengthProp()
	{
	    mMaxReqLen = Configurator.getInstance().getPropertyInt(Configurator.REQUEST_MAX_LEN_PROP, Configurator.REQUEST_MAX_LEN_DEFAULT);
	}

	private void registerMaxRequestLengthPropListener()
	{
	    if(reqLenConfigcb == null)
	    {
		reqLenConfigcb = new MaxRequestLenConfigCB();
		// Registered under the key "MAX_METHOD_RECORDS"; finalize unregisters it under the same
		// key.
		Configurator.getInstance().registerConfigCB("MAX_METHOD_RECORDS", reqLenConfigcb);
	    }
	}

	private void unRegisterMaxRequestLengthPropListener()
	{
	    if(reqLenConfigcb != null)
	    {
		Configurator.getInstance().unRegisterConfigCB("MAX_METHOD_RECORDS", reqLenConfigcb);
		reqLenConfigcb = null;
	    }
	}


	 /**
	  * Inner class, so the callback keeps a reference to this visitor until finalize unregisters
	  * it.
	  */
	 class MaxRequestLenConfigCB implements IConfigCB
    {
	 /**
	  * Ignores the property name and value it is given and re-reads the configured limit.
	  */
	 public void updateProperty(String propName, String propVal)
	 {
	     updateMaxRequestLengthProp();
	 }
    }


   public void handlePortalAuthAc(PortalAuthAcRecord authAcRecord)
   {
     authAcRecord.setOctigateID(mWasName.getOctigateId());
     // Each portal record is stamped with the probe id and the current time before it is sent to
     // AA.
     authAcRecord.setCurrentTime(new Timestamp(System.currentTimeMillis()));
    if(mAaGateway != null)
    {
	 	// Sends the record to AA.
	 	mAaGateway.sendPortalAuthAc(authAcRecord);
    }
    else
    {
      cLog.debugMessage("StandardPsVisitor.handlePortalAuthAcRecord() -- AaGateway is null ");
    }
   }

   public void handlePortalCredentialVault(PortalCredentialVaultRecord credentialVaultRecord)
   {
     credentialVaultRecord.setOctigateID(mWasName.getOctigateId());
     credentialVaultRecord.setCurrentTime(new Timestamp(System.currentTimeMillis()));
    if(mAaGateway != null)
    {
	 	// Sends the record to AA.
	 	mAaGateway.sendPortalCredentialVault(credentialVaultRecord);
    }
    else
    {
      cLog.debugMessage("StandardPsVisitor.handlePortalCredentialVault() -- AaGateway is null ");
    }
   }

   public void handlePortalContentAccess(PortalContentAccessRecord contentAccessRecord)
   {
     contentAccessRecord.setOctigateID(mWasName.getOctigateId());
     contentAccessRecord.setCurrentTime(new Timestamp(System.currentTimeMillis()));
    if(mAaGateway != null)
    {
	 	// Sends the record to AA.
	 	mAaGateway.sendPortalContentAccess(contentAccessRecord);
    }
    else
    {
      cLog.debugMessage("StandardPsVisitor.handleMQISRStat() -- AaGateway is null ");
    }
   }

   protected boolean processGPSStart(long timeMillis, RequestLevelRecord record)
   {
	 int type = record.getRequestType();

     cLog.debugMessage("In StandardPSVisitor.processGPSStart() with request type: " + type);

	// Types 24 to 27 map to the invoke, receive, put and get notices; any other type returns
	// false, so processRLR adds no token.
	if(type == gpsInvokeRequestType)
	{
	   SamGateway.getInstance().sendGPSInvokeStart(timeMillis, record);
	   return true;
	}
	else if(type == gpsReceiveRequestType)
	{
	   SamGateway.getInstance().sendGPSReceiveStart(timeMillis, record);
	   return true;
	}
	else if(type == gpsPutRequestType)
	{
	   SamGateway.getInstance().sendGPSPutStart(timeMillis, record);
	   return true;
	}
	else if(type == gpsGetRequestType)
	{
   	   SamGateway.getInstance().sendGPSGetStart(timeMillis, record);
	   return true;
	}
	return false;
   }

   /**
    * Mirrors processGPSStart for exits; processRLR ignores the result.
    */
   protected boolean processGPSEnd(long timeMillis, RequestLevelRecord record)
   {
	 int type = record.getRequestType();

     cLog.debugMessage("In StandardPSVisitor.processGPSEnd() with request type: " + type);

	if(type == gpsInvokeRequestType)
	{
	   SamGateway.getInstance().sendGPSInvokeEnd(timeMillis, record);
	   return true;
	}
	else if(type == gpsReceiveRequestType)
	{
	   SamGateway.getInstance().sendGPSReceiveEnd(timeMillis, record);
	   return true;
	}
	else if(type == gpsPutRequestType)
	{
	   SamGateway.getInstance().sendGPSPutEnd(timeMillis, record);
	   return true;
	}
	else if(type == gpsGetRequestType)
	{
	   SamGateway.getInstance().sendGPSGetEnd(timeMillis, record);
	   return true;
	}
	return false;
   }

	protected void sendGPSRequestCorrupted(ExecutionContext context, ArrayList methodTrace)
	{
  	  // Tokens are removed first, so a thread's GPS tokens are discarded even when the trace is
  	  // null or empty and no notice is sent.
  	  ArrayList tokens = (ArrayList)gpsTokens.remove(context);
      if(tokens == null || tokens.size() == 0)	
       return;
      
      if(methodTrace == null || methodTrace.size() == 0)	
       return;

      // The notice lists the start record followed only by the nested GPS request records from the
      // trace.
      ArrayList list = new ArrayList();
      RequestLevelRecord startRLR = (RequestLevelRecord)methodTrace.get(0);
      list.add(methodTrace.get(0));
      for(int i=1; i<methodTrace.size(); i++)
      {
        if(methodTrace.get(i) instanceof RequestLevelRecord)
        {
          RequestLevelRecord rlr = (RequestLevelRecord)methodTrace.get(i);
          if(isGPSRequest(rlr))
          {
            list.add(rlr);
          }
        }
      }

      // The record is built from the whole trace, and its method list is then replaced with the
      // filtered list.
      RequestRecord record = psHelper.createRequestRecord(mWasName, startRLR.getOctigateID(), methodTrace);
      record.setMethodList(list);

      SamCache.getInstance().requestCorrupted(record);
	}
    public boolean checkAndModifyLockHeapDetails(RequestLevelRecord rlr)
    {
        if(rlr == null)
            return false;
        int requestType = rlr.getRequestType();
        // Returns false when any id fails to parse or has no detail; non-lock types return true
        // unchanged, and processRLR ignores the result.
        boolean result = true;
	// lock requests carry the method id in the request name
	if(requestType == 43 || requestType == 44 ||
	    requestType == 45 || requestType == 46)
	{
            try {
                // For types 43 to 46, the request name holds a method id: for example, a name
                // "1234" with a known detail becomes that method's class name, and the method name
                // goes into the application name.
                int methodId = Integer.parseInt((rlr.getRequestName()));
                MethodDetail md = mMethodTable.getMethodDetail(methodId);
                if(md==null) {
                    cLog.warn("NO_METHOD_DETAIL_METHOD_ID", new Object[] {new Integer(methodId), rlr.getExecutionContext()});
                    result = false;
                } else {
                    String className = md.getClassName();
                    String methodName = md.getMethodName();
                    rlr.setRequestName(className);
                    rlr.setApplicationName(methodName);
                }
            } catch(NumberFormatException nfe)
            {
                cLog.warn("EXCEPTION_PARSING_METHODID", new Object[] {rlr.getRequestName(), rlr.getExecutionContext()});
                result = false;
            }
        }
        // Type 44 also carries the owning method's id, which is resolved the same way into class
        // and method names.
        if(requestType == 44)
        {
            RequestLevelRecord.LockContentionDetails det = rlr.getLockContentionDetails();
            String owningMethodStr = det.getLockOwningMethodName();
           
            // An empty owning id is reported and left unresolved.
            if(StringUtil.isEmpty(owningMethodStr)) {
                cLog.warn("NULL_METHOD_ID_LOCK_OWNING", new Object[] {rlr.getExecutionContext()});
                result = false;
            } else {
                try {
                    int owningMethodId = Integer.parseInt(owningMethodStr);
                    MethodDetail owningMD = mMethodTable.getMethodDetail(owningMethodId);
                    if(owningMD == null) {
                        cLog.warn("NO_METHOD_DETAIL_METHOD_ID", new Object[] {new Integer(owningMethodId), rlr.getExecutionContext()});
                        result = false;
                    } else {
                        String owningClassName = owningMD.getClassName();
                        String owningMethodName = owningMD.getMethodName();
                        det.setLockOwningClassName(owningClassName);
                        det.setLockOwningMethodName(owningMethodName);
                    }
                } catch(NumberFormatException nfe)
                {
                    cLog.warn("EXCEPTION_PARSING_METHODID", new Object[] {owningMethodStr, rlr.getExecutionContext()});
                    result = false;
                }
            }
        }
   
        return result; 
    }
}
