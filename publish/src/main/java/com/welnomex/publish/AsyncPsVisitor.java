/*
 * Consumes the event stream of one probe, shifting record wall clocks onto a common time base and
 * forwarding records to a shared IMSComplex found by the first dot-separated token of the probe's
 * node name. Type-40 request entry records are held in requestStartRLRs until their exit, finish
 * or timeout, which drives the request count and summed response time that computeProbeStatsAll
 * turns into per-interval stats. handleHeaderInfo must run before the other handlers, since it
 * sets mWasName, complexName and complex, and most handlers dereference them. GC start and end
 * records are paired per thread and sent to AAHeapGateWay, and handleExitEvent leaves the complex
 * and releases the server registration.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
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
import com.welnomex.model.ProbeStats;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.model.TraceRecord;
import com.welnomex.publish.ims.IMSComplex;
import com.welnomex.publish.recentactivity.RecentEventRecorder;
import com.welnomex.publish.sam.GpsExecutionContext;
import com.welnomex.publish.trap.PsGateway;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AsyncPsVisitor extends BasePsVisitor
{
	private static Log cLog = new Log(AsyncPsVisitor.class);

	private static int gpsRequestType = 9;
	private static int gpsConnectRequestType = 10;

	/**
	 * Shared complex this visitor joins in handleHeaderInfo; several methods re-fetch it through
	 * IMSComplex.getInstance(complexName) when it is null, as it is after handleExitEvent.
	 */
	private IMSComplex complex;
	/**
	 * First dot-separated token of the node name, e.g. node "plexA.host1" gives "plexA"; it keeps
	 * its previous value when the node name yields no token.
	 */
	private String		complexName; 
	private PsGateway mPsGateway;
	private WasName 	mWasName;
	private String		mServerName;
	private int id;	
	private IQueue 		mQueue;

	/**
	 * Entry records of in-flight type-40 requests keyed by ExecutionContext(octigate id, message
	 * id); an entry leaves on its exit record, requestFinished or requestTimedOut.
	 */
	private HashMap requestStartRLRs = new HashMap(500);
	/**
	 * Looked up by getGpsExecutionContext, which returns null for any context not present.
	 */
	private HashMap gpsRequests = new HashMap(500);
	private int mMethodCount=0;
	private int mNumRequests =0;
	private int mNumCorruptedRequests=0;
	private int mNumRequestErrors=0;
	/**
	 * Sum of exit minus entry wall clocks, in microseconds, for requests completed since
	 * computeProbeStatsAll last reset it.
	 */
	private long totalResponseTime = 0;
	private ProbeStats probeStats = new ProbeStats();
	/**
	 * Value of mNumRequests at the previous computeProbeStatsAll, so the difference gives the
	 * requests completed in one interval.
	 */
	private long lastNumOfRequests;
	/**
	 * Pending GC start records keyed by ExecutionContext(octigate id, thread id), waiting for the
	 * matching end record.
	 */
	private HashMap mGCMap = new HashMap(5);

	/**
	 * Counts calls to the two compute methods together; every tenth call refreshes timeDiff from
	 * the complex.
	 */
	private int timediffCount=0;
	/**
	 * Once the complex reports it has a time difference, the event handlers stop asking for it on
	 * every record.
	 */
	private boolean gotTimeDiff = false;
	/**
	 * Offset added to microsecond wall clocks: the value from doTimeDiffCheck scaled by 1000.
	 */
	private long timeDiff;
	private IPmi mPmiTask;

	public AsyncPsVisitor() 
	{
		id = BasePsVisitor.createID();
	}
	
	public int getID() 
	{
		return id;
	}

	
	/**
	 * Stops the PMI task, ignoring any exception so that leaving the complex still runs; complex
	 * is then cleared so a second call, such as cleanUp followed by finalization, does not leave
	 * the complex twice.
	 */
	public void finalize()
	{
		try
		{
			if ( mPmiTask != null )
			{
				mPmiTask.stop();
				mPmiTask = null;
			}
		}
		catch ( Exception e )
		{
		}
		
		if ( complex != null )
		{
			complex.leaveIMSComplex(mWasName.getOctigateId());
		}
		complex = null;
	}	

	public void cleanUp()
	{
		finalize();
	}
	public void handleClassLoadEvent(MethodDetail md) 
	{
	}
	public void handleClassUnLoadEvent(ClassUnLoadRecord cunlr) 
	{
	}
	/**
	 * Until the complex reports a time difference, each event asks for it again; e.g. a check
	 * returning 2 gives timeDiff 2000, so a wall clock of 1,000,000 becomes 1,002,000 before the
	 * complex and the recorder see it.
	 */
	public void handleAsyncMessageEvent(AsyncMessageEvent amer)
	{
		if ( !gotTimeDiff )	
		{
			timeDiff = complex.doTimeDiffCheck(mWasName)*1000L;
			gotTimeDiff = complex.gotTimeDiff();	
		}
		amer.setWallClock(amer.getWallClockInMicroSecond()+timeDiff);
		complex.receivedAsyncMessageEvent(amer);	
		sendEventToRecentEventRecorder(amer);
	}

	public void handleMethodLevelRecordEvent(MethodRecord mr)
	{
	}

	/**
	 * Recorder failures are logged as warnings so they never stop the event from having reached
	 * the complex.
	 */
	private void sendEventToRecentEventRecorder(AsyncMessageEvent event) 
	{
		try 
		{
			RecentEventRecorder.getInstance().recordEvent(mWasName.getOctigateId(),event);
		} 
		catch (Exception e) 
		{
			cLog.warn("WARN", "Exception occured in RecentEventRecorder " + e);
		}
	}	
	
	/**
	 * Counts the request only if its entry record is still pending, so a request whose exit record
	 * already removed the entry is not counted again; e.g. entry at 5,000 and finish at 7,500 adds
	 * 2,500 to totalResponseTime.
	 */
	public void requestFinished(RequestLevelRecord reqlr)
	{
		ExecutionContext exec = new ExecutionContext(mWasName.getOctigateId(), reqlr.getMessageId());

		RequestLevelRecord  startRLR =
			(RequestLevelRecord )requestStartRLRs.remove(exec);

		if ( startRLR != null )
		{
			incrementNumRequests();
			// Add the response time to avg response time.
			// increment the ReqCount.
			totalResponseTime += 
				(reqlr.getWallClockInMicroSecond() - 
					startRLR.getWallClockInMicroSecond());
		}

	}

	/**
	 * Drops the pending entry without counting the request or adding any response time.
	 */
	public void requestTimedOut(RequestLevelRecord reqlr)
	{
		ExecutionContext exec = new ExecutionContext(mWasName.getOctigateId(), reqlr.getMessageId());

		requestStartRLRs.remove(exec);	
	}

	public void handleRequestLevelRecordEvent(RequestLevelRecord rlr)
	{
		cLog.debug("DEBUG",
			" printing"
				+ " ::: octigateID = " + rlr.getOctigateID()
				+ " applicationname = " + rlr.getApplicationName()
				+ " REQUESTNAME = " + rlr.getRequestName()
				+ " URL = " + rlr.getURL()
				+ " ENTER EXIT is " + " "
				+ rlr.getEnterExit()
				+ "stackdepth = "
				+ rlr.getStackDepth() 
				+" request type= " + rlr.getRequestType()
				+" MessageId "+rlr.getMessageId());
		if ( !gotTimeDiff )
		{
			timeDiff = complex.doTimeDiffCheck(mWasName)*1000L;
			gotTimeDiff = complex.gotTimeDiff();
		}
		rlr.setWallClock(rlr.getWallClockInMicroSecond()+timeDiff);
		// Only type-40 records are paired: enterExit 1 stores the entry, and any other value
		// removes it and counts the request even when no entry is found, adding response time only
		// when one is.
		if ( rlr.getRequestType() == 40 )
		{	
		            
			if ( rlr.getEnterExit() == 1 )
			{
				requestStartRLRs.put(new ExecutionContext(mWasName.getOctigateId(), rlr.getMessageId()), rlr);
			}
			else
			{
				RequestLevelRecord startRLR =
					(RequestLevelRecord)requestStartRLRs.remove(
						new ExecutionContext(mWasName.getOctigateId(), rlr.getMessageId()));
				incrementNumRequests();
				if ( startRLR != null )
				{
				// Add the response time to avg response time.
				// increment the ReqCount.
					totalResponseTime += 
						(rlr.getWallClockInMicroSecond() - 
							startRLR.getWallClockInMicroSecond());
				}
			}
		}
		// Every record, of any type, reaches the complex with its shifted wall clock.
		if ( complex == null )
			complex = IMSComplex.getInstance(complexName);
		complex.receivedIMSRequestLevelRecord(rlr);
	}
	/**
	 * Prefers this visitor's in-flight request; otherwise builds the record from the complex's
	 * start record for the message id, attaching the complex's method trace when it has one, and
	 * returns null when neither source knows the id.
	 */
	public RequestRecord getGpsMethodTrace(String messageId)
	{
		RequestRecord req = getInFlightMethodTrace(messageId);
		if ( req == null )
		{
			if ( complex == null )
				complex = IMSComplex.getInstance(complexName);
			RequestLevelRecord startRLR = complex.getStartRecord(messageId);
			if ( startRLR != null )
			{
				req = getRequestRecord(startRLR);
				if ( req != null )
				{
					if ( complex == null )
						complex = IMSComplex.getInstance(complexName);
					ArrayList trace = complex.getMethodTrace(messageId);
					if ( trace != null )
						req.setMethodList(trace);
				}
			}
		}
		return req;
	}
	/**
	 * Uses get rather than remove, so reading the trace leaves the request pending.
	 */
	public RequestRecord getInFlightMethodTrace(String messageId)
	{
		RequestRecord req = null;
		ExecutionContext exec = new ExecutionContext(mWasName.getOctigateId(), messageId);	
		RequestLevelRecord startRLR =
			(RequestLevelRecord )requestStartRLRs.get(exec);

		if ( startRLR != null )
		{
			req = getRequestRecord(startRLR);
			if ( req != null )
			{
				if ( complex == null )
					complex = IMSComplex.getInstance(complexName);
				ArrayList trace = complex.getMethodTrace(messageId);
				if ( trace != null )
					req.setMethodList(trace);
			}
		}
		return req;
	}
	public ArrayList getActiveRequestRecords()
	{
		ArrayList result = new ArrayList();
		// Copies the values to an array first, then skips any entry for which no RequestRecord
		// could be built.
		Object[] startRLRs = requestStartRLRs.values().toArray();
		RequestRecord req = null;
		for ( int i=0; i<startRLRs.length; i++ )
		{
			req = getRequestRecord((RequestLevelRecord)startRLRs[i]);
			if ( req != null )
				result.add(req);
		}
		return result;
	}
	/**
	 * Combines the stored entry record with the complex's latest record for the same message id
	 * into one RequestRecord.
	 */
	private RequestRecord getRequestRecord(RequestLevelRecord startRLR)
	{
		if ( complex == null )
			complex = IMSComplex.getInstance(complexName);
		Object lastRecord = complex.getLatestRecord(startRLR.getMessageId());
		return psHelper.createAsyncRequestRecord(complexName, mWasName.getOctigateId(), startRLR, lastRecord);
	}
	
	public void handleRequestErrorEvent(RequestLevelRecord errorReq) 
	{
	}
	/**
	 * Trace records go to the complex's AaGateway; without one they are only logged at debug
	 * level.
	 */
	public final void handleTraceRecordEvent(TraceRecord record) 
	{
		if ( complex == null )
			complex = IMSComplex.getInstance(complexName);
		AaGateway aaGateway = complex.getAaGateway();	
		if ( aaGateway != null )
			aaGateway.sendTraceRecordToAA(record);
		else
			cLog.debugMessage("AsyncPsVisitor.handleTraceRecordEvent() -- AaGateway is null ");
	}
	public void handleDroppedRecordEvent(DroppedRecord dropped)
	{
	}	
    
	public void handlePSDroppedRecordEvent(PSDroppedRecord psDropped)
	{
	}

	public void handleGCRecord(GCRecord rec)
	{
		ExecutionContext execCtx = new ExecutionContext(mWasName.getOctigateId(),rec.getThreadID());

		// A second start for the same thread replaces the pending one after a warning.
		if (rec.getEnterExit()==1)
		{
			if (mGCMap.get(execCtx)!=null)
			{
				cLog.warn("WARN","Got GC Start event when there is already one GC Start Event pending for execCtx "+execCtx);
			}
			GarbageCollectionRecord gcrecord = new GarbageCollectionRecord();
			gcrecord.setOctigateID(mWasName.getOctigateId());
			gcrecord.setStartWallClock(rec.getWallClock());
			mGCMap.put(execCtx,gcrecord);
		}
		else
		{
			GarbageCollectionRecord gcrecord =(GarbageCollectionRecord) mGCMap.get(execCtx);
			// An end record without a start is logged and dropped, leaving the map unchanged.
			if (gcrecord==null)
			{
				cLog.warn("WARN","Missing GC Start Event for execCtx "+execCtx);
				return;
				
			} 
			gcrecord.setHeapSize(rec.getHeapSize());
			// Both clocks are shifted here with the current timeDiff, e.g. start 100 and end 250
			// with timeDiff 2000 become 2100 and 2250.
			gcrecord.setStartWallClock(gcrecord.getStartWallClock()+timeDiff);
			gcrecord.setEndWallClock(rec.getWallClock()+timeDiff);
			sendGCRecordToAA(gcrecord);
			mGCMap.remove(execCtx);
		}
	}
 
 	/**
 	 * Send failures are logged, never thrown, so GC handling goes on for later records.
 	 */
 	private void sendGCRecordToAA(GarbageCollectionRecord gcrecord)
 	{
 			try
 			{
				AAHeapGateWay heapGateway = AAHeapGateWay.getInstance();
				if ( heapGateway != null )
				{
					heapGateway.sendEventToAA(gcrecord);
 				}
 				else
 				{
				   cLog.warn("WARN","AAHeapGateWay is null");
 				}
 			}
 			catch ( Exception e )
 			{
 				cLog.warn("WARN","Exception while sending GCRecord to AA");
				 cLog.warn("WARN",e.getMessage());
 			}
 	}

	/**
	 * These three delegate to the complex and rely on handleHeaderInfo having set it.
	 */
	public boolean checkForSampling(ArrayList list)
	{
		return complex.checkForSampling(list);
	}
	public void sendGPSRequestToAA(ArrayList req, boolean clearedSampling, boolean archive)
	{
		complex.sendGPSRequestToAA(req, clearedSampling, archive);
	}
	public RequestRecord sendIMSGPSRequestToAA(
		ArrayList list, 
		boolean clearedSampling, 
		boolean archive, 
		Hashtable appInfoMap)
	{
		return complex.sendIMSGPSRequestToAA(list, clearedSampling, archive, appInfoMap);
	}
	/**
	 * Each later step has its own try block, so a gateway or kernel failure does not stop the PMI
	 * task from starting; joining the complex is outside any try and must succeed.
	 */
	public void handleHeaderInfo (WasName wasName)
	{
		if ( cLog.isDebugEnabled() )
		{
			cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - Enter ");
			cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - ProbeID "+wasName.getOctigateId());
			cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - AppServerName "+wasName.getAppServerName());
			cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - AdminServerName "+wasName.getAdminServerName());
			cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - NodeName "+wasName.getNodeName());
		}

		if (mWasName!=null)
		{
			cLog.warn("WARN","WasName being overwrittion from "+mWasName.getOctigateId()+ " HOST = "+mWasName.getNodeName()+":"+mWasName.getAppServerName() + " to " +wasName.getOctigateId());
		}

		// The new WasName replaces any earlier one, which is why the warning above is logged
		// first.
		mWasName = wasName;
		String nodeName = wasName.getNodeName();
		StringTokenizer st = new StringTokenizer(nodeName , ".");
		if (st.hasMoreTokens())
		{
			complexName = (String)st.nextElement();
		}
		complex = IMSComplex.getInstance(complexName);
		complex.joinIMSComplex(mWasName.getOctigateId(),this);
		mQueue = complex.getQueue();
		BasePsVisitor.addInstanceForServer(wasName.getOctigateId(),this);
		//Access the PS Gateway
		try
		{
			// A PsGateway is shared per octigate id: it is created, registered and given its
			// configured traps only when none exists yet.
			mPsGateway = PsGateway.getInstanceForServer(wasName.getOctigateId());
			if (mPsGateway==null)
			{
				mPsGateway = new PsGateway(wasName.getOctigateId());
				PsGateway.setInstanceForServer(wasName.getOctigateId(),mPsGateway);
				mPsGateway.loadConfiguredTraps();
			}		
		}
		catch (Throwable error)
		{
			cLog.error("ERROR",error);
		}
		//Setup Relationship at kernel using LookupAgent
		try
		{
			LookupAgent lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
			String psID = Configurator.getInstance().getComponentId();
			cLog.info("INFO","Setting relationship between Probe "+wasName.getOctigateId()+" PS ID = "+psID);
			// The relationship call is made while holding the lookup agent's lock.
			synchronized (lookupAgent)
			{
				lookupAgent.setRelationship(wasName.getOctigateId(),psID);
			}
		}
		catch (KernelException kernelExc)
		{
			cLog.error("ERROR",kernelExc);
		}
		try 
		{
			// isPmiAvailable returns true here, so the task starts whenever an admin or app server
			// name is set.
			if(isPmiAvailable())
				if ( wasName.getAdminServerName() != null || wasName.getAppServerName() != null )
				{
					cLog.debugMessage("Registering " + mWasName.getOctigateId() + " at " + new Timestamp(System.currentTimeMillis()));
					mPmiTask = PmiTaskFactory.getInstance().getPmiTask(wasName);
					mPmiTask.start();
				}           
		} 
		catch (Exception exc) 
		{
			cLog.error("ERROR",exc);
		} 
		
		cLog.debugMessage("StandardPsVisitor.handleHeaderInfo() - Exit ");
	}
	/**
	 * Only mWasName is cleared; complex membership, pending requests and the cached mServerName
	 * are kept.
	 */
	public void handleRestartEvent()
	{
		cLog.debugMessage("StandardPsVisitor.handleRestartEvent() - Enter ");
		if (mWasName!=null)
		{
			mWasName = null;
		}
		cLog.debugMessage("StandardPsVisitor.handleRestartEvent() - Exit ");
	}
		
	public void handleExitEvent()
	{
		cLog.debugMessage("StandardPsVisitor.handleExitEvent() - Enter ");
		// Failures from the recorder are ignored so leaving the complex and releasing the
		// registration still run.
		try
		{
			RecentEventRecorder.getInstance().probeDisconnected(mWasName.getOctigateId());
		}
		catch (Exception e )
		{	
		}

		if (complex!=null)
			complex.leaveIMSComplex(mWasName.getOctigateId() ); 
		// cleared so that finalize does not leave the complex again for this probe
		complex = null;
		if(mPsGateway!=null)
			mPsGateway.sendAvailabilityNotification(false);
		BasePsVisitor.releaseInstanceForServer(mWasName.getOctigateId(),this);
		
	}
		
	public void handleSamplingRateEvent(ProbeSamplingRate psr)
	{
		if ( complex == null )
			complex = IMSComplex.getInstance(complexName);
		complex.receivedProbeSamplingRate(mWasName.getOctigateId(), psr);
	}
	public void handleMQISRStat(MQISRStat message) 
	{
	}	
	public void handleCTGSRStat(CTGSRStat stat) 
	{
	}	
	/**
	 * Built once and cached; e.g. octigate id "p1.7" with admin "adm" and app "srv" gives
	 * "adm:srv.7", an id without a dot gives "adm:srv", and it is null while no WasName exists.
	 */
	public String getServerName()
	{
		if ( mServerName == null )
		{
			if ( mWasName != null )
			{
				String octigateId = mWasName.getOctigateId();
				int index = octigateId.indexOf(".");
				if ( index != -1 )
					mServerName = mWasName.getAdminServerName() + ":" + mWasName.getAppServerName() + "." + octigateId.substring(index+1);
				else 
					mServerName = mWasName.getAdminServerName() + ":" + mWasName.getAppServerName(); 
			}
		}
		return mServerName;
	}

	public WasName getWasName()
	{
		return mWasName;
	}
	
	public AaGateway getAaGateway()
	{
		if ( complex != null )
			return complex.getAaGateway();	
		return null;
	}
	public IPmi getPmiTask() 
	{
		return mPmiTask;
	}
	
	public void setPmiTask(IPmi pmiTask) 
	{
		mPmiTask = pmiTask;
	}

	/**
	 * Fixed true, so handleHeaderInfo's PMI start depends only on the server names.
	 */
	public boolean isPmiAvailable() // Overriding the BasePsVisitor class
	{
		return true;
	}
	
	/**
	 * Values land in probeStats and are read later through its clone by getProbeStats and
	 * getProbeStatsForKernel.
	 */
	public void setPmiProbeStats(
		double cpuUtilization,
		long pagingRate,
		int ActiveSessions,
		long freeMemory,
		long totalMemory,
		Properties props) 
	{
		probeStats.setCPUUtilization(cpuUtilization);
		probeStats.setPagingRate(pagingRate);
		probeStats.setActiveSessions(ActiveSessions);
		probeStats.setFreeMemory(freeMemory);
		probeStats.setTotalMemory(totalMemory);
	}

	/**
	 * Only refreshes timeDiff; it shares timediffCount with computeProbeStatsAll, so calls to both
	 * count toward the same ten.
	 */
	protected void computeResoureStats()
	{
		timediffCount ++;
		if ( timediffCount >= 10 )
		{
			timediffCount = 0;			
			if ( complex == null )
				complex = IMSComplex.getInstance(complexName);
			timeDiff = complex.doTimeDiffCheck(mWasName)*1000L;
		}



	}
	/**
	 * E.g. 100 requests last time, 130 now and 60,000 summed microseconds give delta 30 and
	 * average 2,000, computed as long division before widening; a delta of 0 leaves the average 0.
	 */
	protected void computeProbeStatsAll()
	{
		long currentRequestCount = getNumRequests();
		long currentResponseTime = totalResponseTime;

		// Just reset it..
		totalResponseTime = 0;

          // Assume this was a interval, find the differnce between the previous values.
		long delta = (int)(currentRequestCount - lastNumOfRequests);
		double avgResonseTime = 0;
		if ( delta != 0 )
			avgResonseTime = currentResponseTime/delta;
	    
		lastNumOfRequests = currentRequestCount;

		probeStats.setAverageResponseTime(avgResonseTime);
		probeStats.setRequestThroughput(delta);
		probeStats.setNumOfRequests(currentRequestCount);
		probeStats.setCurrentTime(System.currentTimeMillis());

		timediffCount ++;
		if ( timediffCount >= 10 )
		{
			timediffCount = 0;			
			if ( complex == null )
				complex = IMSComplex.getInstance(complexName);
			timeDiff = complex.doTimeDiffCheck(mWasName)*1000L;
		}
	}

	protected ProbeStats getProbeStats()
	{
		return (ProbeStats)probeStats.getClone();
	}

	protected ProbeStats getProbeStatsForKernel()
	{
		// Reading getNumRequests now means requests counted since the last computeProbeStatsAll
		// are included.
		ProbeStats probeStat =(ProbeStats) probeStats.getClone();
		// Add the active request to the probe stats for Kernel.
		// Only get the request level.
		// The kernel copy carries the running request total, not the per-interval throughput.
		long currentRequests = getNumRequests();
		probeStat.setNumOfRequests(currentRequests);
		return probeStat;

	}
	public ArrayList getMethodTrace(ExecutionContext execCtx) 
	{
		return null;
	}
	PsGateway getPsGateway()
	{
		return mPsGateway;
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

	/**
	 * Async visitors do not expose their active request map and always throw here.
	 */
	HashMap getActiveRequests() throws Exception
	{
		throw new Exception ("this method is not supported for Aync Visitors");
	}

	/**
	 * Counts pending type-40 entry records, not requests known only to the complex.
	 */
	public int getActiveRequestsSize() throws Exception
	{
		return requestStartRLRs.size();
	}
	
	/**
	 * Always throws for this visitor.
	 */
	public ResourceStatsManager getResourceStatsManager() throws Exception
	{
		throw new Exception ("this method is not supported for Aync Visitors");
	}
	public GpsExecutionContext getGpsExecutionContext(ExecutionContext execCtx)
	{
		return (GpsExecutionContext)gpsRequests.get(execCtx);
	}

	public void handlePortalAuthAc(PortalAuthAcRecord record)
	{
	}
	public void handlePortalCredentialVault(PortalCredentialVaultRecord record)
	{
	}
	public void handlePortalContentAccess(PortalContentAccessRecord record)
	{
	}
}
