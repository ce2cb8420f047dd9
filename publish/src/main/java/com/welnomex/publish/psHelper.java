package com.welnomex.publish;

import com.welnomex.command.RegionInfoIntf;
import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.common.log.Log;
import com.welnomex.common.util.StringUtil;
import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.ProbeStats;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.pmi.PmiAgentFactory;
import com.welnomex.pmi.smf.SmfAgentFactory;
import com.welnomex.publish.recentactivity.RecentActivityRecorder;
import com.welnomex.publish.recentactivity.RecentEventRecorder;
import com.welnomex.publish.sam.GpsExecutionContext;
import com.welnomex.publish.sam.SamCache;
import com.welnomex.publish.sam.SamGateway;
import com.welnomex.publish.smf.SmfServerInfo;
import com.welnomex.publish.trap.PsGateway;
import com.welnomex.publish.trap.TrapDescriptor;
import com.welnomex.publish.trap.TrapManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * static methods to fetch the activties of all active PE and to fetch the status of the PE and Probes and publish server status
 */
public class psHelper {
	
	public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp" +
			"\n5724-L62" + "\n\n(C) Copyright Example Corp." +
			" 2004 All Rights Reserved." + "\n\nUS Government Users Restricted Rights" +
			" - Use, duplication or" + "\ndisclosure restricted by GSA ADP Schedule" +
			" Contract with Example Corp." + "\n\n@(#)97  1.1.1.1  ppe.publish/src/java/com/welnomex/publish/psHelper.java, am_ppe.publish, claret, 20060328161511 3/4/05 00:00:12\n";
	
	
	/**
	 * Zero until setMaxTimeoutLimit is called, and passed straight to pruneActiveRequests.
	 */
	private static long maxTimeoutLimit = 0;
	
	/**
	 * Zero until setMaxLockTimeoutLimit runs; a configured 0 also leaves it at 0.
	 */
	private static long maxLockTimeoutLimit = 0;
	
	/**
	 * Log Reference.
	 */
	static Log log = new Log(psHelper.class);
	
	/**
	 * timeDiff Drift Interval.
	 */
	public static long timeDiffDriftInterval = 1800000;  //30 mins
	
	/**
	 * time Diff threshold
	 */
	public static long timeDiffThreshold = Configurator.PROBE_TIMEDIFF_THRESHOLD_DEFAULT;
	
	/**
	 * set max timediff for the logging
	 * @param timediff
	 */
	public static void setTimeDiffThreshold(long timediff) {
		//value is in msec
		timeDiffThreshold = timediff;
	}
	
	/**
	 * To get the In Flight method trace
	 * @param octigateId
	 * @param threadIdStr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getInFlightMethodTrace(String octigateId, String threadIdStr) {
		
		
		log.debugMessage("Method getInFlightMethodTrace entry");
		ArrayList result = new ArrayList(1);
		// Returns a list of zero or one record, never null. A missing visitor, or one of neither
		// subtype, gives an empty list. Only the StandardPsVisitor path parses threadIdStr as an
		// int; the async visitor takes the string as is.
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		if (visitor instanceof StandardPsVisitor){
			//create an execution context
			int threadId = Integer.parseInt(threadIdStr);
			ExecutionContext execCtx = new ExecutionContext(octigateId, threadId);
			//get the wasName object
			WasName wasName = visitor.getWasName();
			
			//call the visitor at octigateID
			ArrayList methodList = visitor.getMethodTrace(execCtx);
			if (methodList != null && methodList.size() > 0){
				//build a request record from the method list
				RequestRecord record = createRequestRecord(wasName, octigateId, methodList);
				if(record != null){
					//set the methodList into the record - to support backlevel
					record.setMethodList(methodList);
					//just add it to the array list
					result.add(record);
				}
			}
		}
		else if(visitor instanceof AsyncPsVisitor){
			RequestRecord record = ((AsyncPsVisitor)visitor).getInFlightMethodTrace(threadIdStr);
			if(record != null)
				result.add(record);
		}
		
		log.debugMessage("Method getInFlightMethodTraceexit");
		return result;
	}
	
	
	
	/**
	 * Gets the method trace of a GPS request, falling back to the SAM gateway.
	 * @param octigateId
	 * @param threadIdStr
	 * @param passport
	 * @param visa
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList getInternalGPSMethodTrace(String octigateId, String threadIdStr, String passport, String visa){
		log.debugMessage("Method getInternalGPSMethodTrace entry");
		ArrayList methodList = null;
		GpsExecutionContext gpsCtx = null;
		boolean goToSamCache = false;
		
		//call the visitor at octigateID
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		// A missing visitor is not an error here, and the lookup falls through to the SAM gateway.
		// When a visitor exists, threadIdStr must be a decimal int or parseInt throws
		// NumberFormatException.
		if (visitor != null){
			//create an execution context
			int threadId = Integer.parseInt(threadIdStr);
			ExecutionContext execCtx = new ExecutionContext(octigateId, threadId);
			//get the wasName object
			WasName wasName = visitor.getWasName();
			
			methodList = visitor.getMethodTrace(execCtx);
			if (visitor instanceof StandardPsVisitor)
				gpsCtx = ((StandardPsVisitor)visitor).getGpsExecutionContext(execCtx);
			
		}
		
		if(gpsCtx == null)
			goToSamCache = true;
		else{
			methodList = checkIfCorrectGPSRequestReceived(false, passport, visa, gpsCtx.visa, methodList);
			if(methodList == null || methodList.size() == 0)
				goToSamCache = true;
		}
		
		if(goToSamCache){
			// The SAM gateway is asked by passport and visa, and its answer passes through the
			// same check with fromSamCache set.
			methodList = SamGateway.getInstance().getMethodTrace(passport, visa);
			methodList = checkIfCorrectGPSRequestReceived(true, passport, visa, null, methodList);
		}
		
		return methodList;
	}
	
	
	/**
	 * Returns the method list if it belongs to the expected visa, otherwise null.
	 * @param fromSamCache
	 * @param passport
	 * @param visa
	 * @param currentVisa
	 * @param methodList
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList checkIfCorrectGPSRequestReceived(boolean fromSamCache, String passport, String visa, String currentVisa, ArrayList methodList){
		//visa is the expected visa
		
		if(methodList == null || methodList.size() == 0){
			// Null or empty input is reported as null, never as an empty list.
			return null;
		}
		
		// The first element must be a RequestLevelRecord; anything else throws ClassCastException.
		RequestLevelRecord startRLR = (RequestLevelRecord)methodList.get(0);
		//this is not to be mixed with the super/sub server
		//if the current size of method trace is non-zero then we need to make sure
		//that we have only the visas for the passport specified
		if(startRLR.hasMultipleConnectCalls())
			return SamGateway.getInstance().getGpsConnectMethodList(visa, methodList);
		
		// Lists that came from the SAM gateway are returned without a visa check.
		if(fromSamCache)
			return methodList;
		
		// Type 1 and type 2 start records are kept only when the expected visa equals currentVisa.
		// A null visa matches only a null currentVisa; against a non-null currentVisa, equals
		// throws NullPointerException.
		if(startRLR.getMultiServerRequestType() == 1 && (visa == currentVisa || visa.equals(currentVisa))){
			return methodList;
		}
		
		if(startRLR.getMultiServerRequestType() == 2){
			if(startRLR.hasMultipleConnectCalls())
				return SamGateway.getInstance().getGpsConnectMethodList(visa, methodList);
			if(visa == currentVisa || visa.equals(currentVisa))
				return methodList;
			else
				return null;
		}

		// Any other multi-server request type is rejected.
		return null;
	}
	
	/**
	 * This is for the GPS and Sub Server 
	 * To get the In Flight method trace
	 * @param octigateId
	 * @param threadIdStr
	 * @param passport requires for sub server call
	 * @param visa requires for sub server call
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getGpsMethodTrace(String octigateId, String threadIdStr, String passport, String visa) {
		log.debugMessage("Method getGpsMethodTrace entry");
		ArrayList result = new ArrayList();
		
		//call the visitor at octigateID
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		if (visitor instanceof AsyncPsVisitor){
			RequestRecord record = ((AsyncPsVisitor)visitor).getGpsMethodTrace(threadIdStr);
			if(record != null)
				result.add(record);
		}
		else{ //old protocol
			
			// Every non-async visitor, including a missing one, takes this path, so a visitor must
			// be registered for octigateId.
			ArrayList methodList = null;
			//get the wasName object
			WasName wasName = visitor.getWasName();
			methodList = getInternalGPSMethodTrace(octigateId, threadIdStr, passport, visa);
			
			if(methodList != null && methodList.size() > 0){
				//build a request record from the method list
				RequestRecord record = createRequestRecordWithStartTimeAdjusted(wasName, octigateId, methodList);
				if(record != null){
					//set the methodList into the record - to support backlevel
					record.setMethodList(methodList);
					//just add it to the array list
					result.add(record);
				}
			}
		}
		log.debugMessage("Method getGpsMethodTrace");
		return result;
	}
	
	
	/**
	 * This is for the GPS and Sub Server 
	 * To get the In Flight method trace
	 * @param octigateId
	 * @param threadIdStr
	 * @param passport requires for sub server call
	 * @param visa requires for sub server call
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getRequestInfoWithStartTimeAdjusted (String octigateId, String threadIdStr, String passport, String visa) {
		// A visitor must exist for octigateId, since its WasName is read before anything else.
		log.debugMessage("Method getRequestInfoWithStartTimeAdjusted entry");

		ArrayList result = new ArrayList();

		ArrayList methodList = null;
		//call the visitor at octigateID
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		//get the wasName object
		WasName wasName = visitor.getWasName();
		methodList = getInternalGPSMethodTrace(octigateId, threadIdStr, passport, visa);

		if (methodList != null && methodList.size() > 0) {
			//build a request record from the method list
			RequestRecord record = createRequestRecordWithStartTimeAdjusted(wasName, octigateId, methodList);
			// Unlike getGpsMethodTrace, the method list is not attached to the record here.
			if(record != null){
				//just add it to the array list
				result.add(record);
			}
		}
		else{
			log.debugMessage("Method getRequestInfoWithStartTimeAdjusted");
		}

		return result;
	}
	
	
	/**
	 * This is for the entry only
	 * To get the In Flight method trace
	 * @param octigateId
	 * @param threadIdStr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getGpsMethodTrace(String octigateId, String threadIdStr) {
		log.debugMessage("Method getGpsMethodTrace entry");
		ArrayList result = new ArrayList();
		
		//call the visitor at octigateID
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		// Async visitors resolve the thread id themselves. The old protocol parses it as an int
		// and needs a registered visitor.
		if (visitor instanceof AsyncPsVisitor){
			RequestRecord record = ((AsyncPsVisitor)visitor).getGpsMethodTrace(threadIdStr);
			if(record != null)
				result.add(record);
		}
		else{ //old protocol
			
			//create an execution context
			ArrayList methodList = null;
			int threadId = Integer.parseInt(threadIdStr);
			ExecutionContext context = new ExecutionContext(octigateId, threadId);
			// An empty or missing live trace falls back to the SAM cache, keyed by the same
			// execution context.
			methodList = visitor.getMethodTrace(context);
			//if you could not find the thread trace, then you could
			//try from the SAM cache
			if (methodList == null || methodList.size() == 0)
				methodList = SamCache.getInstance().getMethodTrace(context);
			
			//create the return info if there is an info to return
			if (methodList != null && methodList.size() > 0) {
				//get the actual name of the machine
				WasName wasName = visitor.getWasName();
				RequestRecord record = createRequestRecord(wasName, octigateId, methodList);
				if (record != null) {
					record.setMethodList(methodList);
					result.add(record);
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * It returns the probe application stats.
	 * @param octigateId
	 * @return the probe stats.
	 * @throws Exception
	 */
	public static ProbeStats getSADHeader(String octigateId) throws Exception {

		// A visitor must be registered for octigateId.
		BasePsVisitor visitor = BasePsVisitor
				.getInstanceForServer(octigateId);
		return visitor.getProbeStats();
	}

	/**
	 * Get information about SQL Resources.
	 * @param octigateId
	 * @return An <code>ArrayList</code> of <code>SQLResourceStats</code>
	 * @throws Exception
	 */
	public static ArrayList getSQLResourceStats(String octigateId) throws Exception {
		
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		// Both the visitor and its resource stats manager must exist for octigateId.
		ResourceStatsManager mgr = visitor.getResourceStatsManager();
		return mgr.getSQLResourceStats();
	}

	/**
	 * Get information about JMS Resources.
	 * @param octigateId
	 * @return An <code>ArrayList</code> of <code>JMSResourceStats</code>
	 * @throws Exception
	 */
	public static ArrayList getJMSResourceStats(String octigateId) throws Exception {
		
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		ResourceStatsManager mgr = visitor.getResourceStatsManager();
		return mgr.getJMSResourceStats();
	}

	/**
	 * Get information about JCA Resources.
	 * @param octigateId
	 * @return An <code>ArrayList</code> of <code>JCAResourceStats</code>
	 * @throws Exception
	 */
	public static ArrayList getJCAResourceStats(String octigateId) throws Exception {
		
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		ResourceStatsManager mgr = visitor.getResourceStatsManager();
		return mgr.getJCAResourceStats();
	}

	/**
	 * Get information about JNDI Resources.
	 * @param octigateId
	 * @return An <code>ArrayList</code> of <code>JNDIResourceStats</code>
	 * @throws Exception
	 */
	public static ArrayList getJNDIResourceStats(String octigateId) throws Exception {
		
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);
		ResourceStatsManager mgr = visitor.getResourceStatsManager();
		return mgr.getJNDIResourceStats();
	}
	/**
	 * Returns the archived PMI (or SMF) data plus the latest snapshot.
	 * @param octigateId
	 * @param zosusingpmi
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getPmiData(String octigateId,boolean zosusingpmi) throws Exception {
		log.debugMessage("Method getPmiData entry");
		// get the MWAsName from the PmiServerInfo
		IPmiServerInfo pmiServerInfo = IPmiServerInfo.getInstanceForServer(octigateId);
		
		// Returns null, not an empty list, when the probe has no PMI server info.
		if (pmiServerInfo == null) {
			log.debugMessage("Method getPmiData - pmiServerInfo is null ");
			return null;
		}
		if (log.isDebugEnabled()) {
			log.debugMessage("PmiData -- Number of records  = " + pmiServerInfo.getPmiInfoArchive().size());

			log.debugMessage("Method getPmiData exit");
		}
		
		WasName mwasName = pmiServerInfo.getWasName();
		ArrayList pmiInfoArchive = null;

		// zOS probes use the SMF data unless zosusingpmi is set,
		// all other probes always use the PMI data
		boolean usePmi = true;
		// Non-z/OS probes always use PMI. A z/OS probe uses PMI only when zosusingpmi is true, and
		// SMF otherwise.
		if (!isZOSProbe(mwasName))
			usePmi = true;
		else if (zosusingpmi)
			usePmi = true;
		else
			usePmi = false;
			
		
		
		if(usePmi)
		{
			// The archive is cloned so the snapshot appended below goes into the copy only.
			// ArrayList.clone is shallow, so the archived elements themselves are shared.
			pmiInfoArchive = (ArrayList)pmiServerInfo.getPmiInfoArchive().clone();
		}
		else
		{
			// The SMF path requires the server info to be an SmfServerInfo; any other type throws
			// ClassCastException.
			pmiInfoArchive = (ArrayList)((SmfServerInfo)pmiServerInfo).getSmfCollectionArchive().clone();
		}
		
		
		
		// Get the perf snapshot and add into the result list
		
		
		if(usePmi) {
			PerfSnapshot perfSnapShot = PmiAgentFactory.getInstance().getPerfSnapshot(mwasName.getOctigateId());
			
			try {
				// MarshalledObject serializes the snapshot at once, so a non-serializable snapshot
				// fails here. Only the cause's text is kept in the rethrown Exception.
				pmiInfoArchive.add(new MarshalledObject(perfSnapShot));
			} catch (Exception e) {
				throw new Exception(e.toString());
			}
			
		}else
		{
			// add the current SMF collection
			try {
				pmiInfoArchive.add(SmfAgentFactory.getInstance().getCollection(mwasName.getOctigateId()));
			} catch (Exception e) {
				throw new Exception(e.toString());
			}
		}
		
		
		// The result is the archived records in archive order, followed by the latest snapshot or
		// SMF collection as the last element.
		return pmiInfoArchive ;

	}

	@SuppressWarnings("unchecked")
	public static ArrayList getPerfSummary(String octigateId) throws Exception {

		log.debugMessage("Method getPerfSummary entry");
		// get the MWAsName from the PmiServerInfo
		IPmiServerInfo pmiServerInfo = IPmiServerInfo.getInstanceForServer(octigateId);
		if (pmiServerInfo == null) {
			log.debugMessage("Method getPerfSummary - pmiServerInfo is null ");
			return null;
		}
		if (log.isDebugEnabled()) {
			log.debugMessage("PmiData -- Number of records  = " + pmiServerInfo.getPmiInfoArchive().size());

			log.debugMessage("Method getPerfSummary exit");
		}

		WasName mwasName = pmiServerInfo.getWasName();

		ArrayList pmiInfoArchive = null;
				
		// get the perf summary from the PMI agent
		PerfSummary perfSummary = PmiAgentFactory.getInstance().getPerfSummary(mwasName.getOctigateId(), true);

		try {
			pmiInfoArchive  = new ArrayList(1);
			// The summary is returned as a one-element list holding it in marshalled form.
			// Serialization failures are rethrown with only their text.
			pmiInfoArchive.add(new MarshalledObject(perfSummary));
		} catch (Exception e) {
			throw new Exception(e.toString());
		}

		return pmiInfoArchive;

	}

	/**
	 * The MWAsName can have plaform type z,aix,win
	 * it queries for the z(i.e. platformType 0)
	 * @param mwasName - WaaName
	 * @return boolean	- 	true when MWAsName constains zType platform else false 
	 */
	private static boolean isZOSProbe(WasName mwasName) {

		// Platform type 0 is treated as z/OS; every other value is not.
		if (mwasName.getPlatformType() == ProtocolConstants.PLATFORM_ZOS)
			return true;
		return false;
	}

	/**
	 * Get the WasName for a given octigateID
	 * @param octigateID
	 * @return
	 */
	private static WasName getWasName(String octigateID) {

		// get the MWAsName from the PmiServerInfo
		IPmiServerInfo pmiServerInfo = IPmiServerInfo.getInstanceForServer(octigateID);
		// Returns null when the probe has no PMI server info. All runtime getters below then
		// return null without asking the PMI agent.
		if (pmiServerInfo != null) {
			return pmiServerInfo.getWasName();
		}
		return null;
	}
	
	/**
	 * It collects the active requests of all the
	 * active probes/services connected to the PS and 
	 * returns them to the caller as an ArrayList
	 * 
	 * @return <code>ArrayList</code>the <code>ArrayList</code> containing the
	 *         requests.
	 * @throws Exception
	 *             The exception if an error occurs.
	 */
	
	@SuppressWarnings("unchecked")
	public static ArrayList getAllTopRequests() throws Exception {

		log.debugMessage("Method getHttpRequest entry");
		//the result array list
		ArrayList result = new ArrayList();
		//the record that has to be added
		RequestRecord record = null;
		ExecutionContext execCtx = null;
		ArrayList methodList = null;
		//get all the probe servers
		ArrayList allServers = BasePsVisitor.getActiveServers();
		ArrayList list = null;
		for(int i = 0; i < allServers.size(); i++){
			String octigateId = (String)allServers.get(i);	
			if(log.isDebugEnabled())
				log.debugMessage(" Get HTTP Request -- PROBE = " + octigateId);
	
			// Probes that return null are skipped, and results keep the order of the active
			// servers.
			list = getActiveRequestById(octigateId);
			
			if(list != null)
				result.addAll(list);
		}
		log.debugMessage("Number of Active HttpRequest = " + result.size());
		log.debugMessage("Method getHttpRequest exit");
		return result;
	}

	/**
	 * returns the server name for the given PS ID
	 * @param octigateId
	 * @return
	 */
	public static String getServerNameFromProbeId(String octigateId) {

		BasePsVisitor psVisitor = BasePsVisitor.getInstanceForServer(octigateId);
		// The probe must be registered, since a missing visitor throws NullPointerException.
		return psVisitor.getServerName();		
	}

	public static LinkedList getRecentActivity(String octigateID) throws Exception {
	    return RecentActivityRecorder.getInstance().getRecentActivity(octigateID);
	}
	
	public static LinkedList getRecentEvents(String octigateID) throws Exception {
		return RecentEventRecorder.getInstance().getRecentEvents(octigateID);		
	}
	
	/**
	 * It get the Request record for the given PS ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getActiveRequestById(String octigateId) throws Exception {

		log.debugMessage("Method getActiveRequestById entry");
		ArrayList methodList = null;
		ArrayList result = new ArrayList();		
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(octigateId);		
		if (visitor != null){
			// Old-protocol visitors build records from their active-request map, while async
			// visitors return their own records. A missing visitor yields an empty list.
			if (!(visitor instanceof AsyncPsVisitor)){//old protocol
				//get the wasName for probe
				WasName wasName = visitor.getWasName();
				//get the list of request for the probe
				HashMap activeRequests = visitor.getActiveRequests();
				Object[] keys;
				// Keys are copied under the map's lock so the loop does not walk the live key set
				// while probes change it. Values are fetched after the lock is released, and an
				// entry removed in between comes back null and is skipped.
				synchronized(activeRequests) {
					keys = activeRequests.keySet().toArray();				
				}
				for(int j = 0; j < keys.length; j++){
					ExecutionContext theKey = (ExecutionContext)keys[j];
					methodList = (ArrayList)activeRequests.get(theKey);
					//create a request record from the method list
					if (methodList != null && methodList.size() > 0){
						RequestRecord record = createRequestRecord(wasName, octigateId, methodList);
						if (record != null)
							result.add(record);
					}
				}
			}
			else
				//we need to scan for the events
				result = ((AsyncPsVisitor)visitor).getActiveRequestRecords();
		}
		log.debugMessage("Method getActiveRequestById exit");
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private static RequestRecord createRequestRecordWithStartTimeAdjusted (WasName wasName, String octigateID, ArrayList methodList) {

		// Returns exactly what createRequestRecord builds for the same arguments.
		return createRequestRecord(wasName, octigateID, methodList);
	}
	
	
	/**
	 * used to create the request record from a method list
	 * @param wasName
	 * @param octigateID
	 * @param methodList
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static RequestRecord createRequestRecord(WasName wasName, String octigateID, ArrayList methodList) {

		//get the size of the method list
		int size = methodList.size();

		Object checkObj = null;

		// The list must be non-null and non-empty, because an empty list throws
		// IndexOutOfBoundsException here; every caller checks the size first. A list not headed by
		// a RequestLevelRecord yields null.
		checkObj = methodList.get(0);
		//we need to see if the first record is cleared via a start request
		if (! (checkObj instanceof RequestLevelRecord))
			return null;

		RequestLevelRecord currentReq = (RequestLevelRecord)checkObj;
		// For types 24 and 25 the URL, request and application names are set to empty strings
		// rather than copied.
		boolean setRequestName = true;
		//request types 24 and 25 carry no app name & url name
		if(currentReq.getRequestType() == 25 || currentReq.getRequestType() == 24)
			setRequestName = false;
		//request types 5 and 21 are not reported as in-flight requests
		if (currentReq.getRequestType() == psConstants.REQUEST_TYPE_JDBC || currentReq.getRequestType() == 21)
			return null;

		if (currentReq == null)
			return null;

		// Resident time is kept in microseconds: the elapsed milliseconds are multiplied by 1000,
		// so a request that began 2500 ms ago gives 2,500,000.
		long residentTime = (System.currentTimeMillis() - currentReq.getTimeMillis()) * 1000;

		// A negative value means the probe's clock is ahead of this server's. The gap is logged
		// only when it exceeds timeDiffThreshold, and resident time is then clamped to 0 so no
		// record reports a negative age.
		if (residentTime < 0) { //detect diff, drifton based on interval

			//lets check diff in time, now time - req time
			if (-1 * residentTime > timeDiffThreshold * 1000 ) {
				//we need to put the warning into the log each tym we come here. !
				try {

					// Any failure while logging is swallowed, so clock skew never stops the record
					// from being built.
					log.info("INFO","Diff between PS and probe " + octigateID + " for inflight in milli secs " + residentTime);

				} catch (Throwable t) {
				}
			}
			residentTime = 0;
		}

		RequestRecord record = new RequestRecord();
		record.setProbeId(octigateID);
		// getServerNameFromProbeId looks the visitor up again, so the probe must still be
		// registered or this throws NullPointerException.
		record.setServerName(getServerNameFromProbeId(octigateID));
		record.setThreadID(currentReq.getThreadID() + "");
		record.setRequestType(currentReq.getRequestType());
		record.setStartTime(currentReq.getWallClockInMicroSecond());
		record.setResidentTime(residentTime );
		if (setRequestName) {
			record.setUrl(currentReq.getURL());
			record.setRequestName(currentReq.getRequestName());
			record.setApplicationName(currentReq.getApplicationName());
		} else {
			record.setUrl("");
			record.setRequestName("");
			record.setApplicationName("");
		}
		record.setStartTime(currentReq.getWallClockInMicroSecond());
		record.setMethodTraceWrapped(currentReq.isMethodTraceWrapped());
		record.setMethodTraceCorrupted(currentReq.isMethodTraceCorrupted());
		record.setUserName(currentReq.getUserName());
		record.setMultiServer(currentReq.isMultiServerRequest());
		//set the monitor level
		record.setMonitorLevel(currentReq.getModLevel());
		//here we will loop thru the arraylist to get the last method

		MethodRecord lastMr = null;
		Object obj = null;
		//get the object from the end going one by one till
		//we got a methodRecord
		for(int i = size - 1; i >= 0; i--) {
			obj = methodList.get(i);
			if (obj instanceof MethodRecord) {
				lastMr = (MethodRecord)obj;
				record.setCurrentClassName(lastMr.getClassName());
				record.setCurrentMethodName(lastMr.getMethodName());
				break;
			}
		}
		// "N/A" marks a trace that holds no MethodRecord yet.
		if (lastMr == null){
			record.setCurrentClassName("N/A");
			record.setCurrentMethodName("N/A");
		}
		// The loop stops at index 1, so the start record itself never counts as the last known
		// action. Without a later RequestLevelRecord the action is left unset.
		for(int i = size - 1; i >= 1; i--) {
			obj = methodList.get(i);
			if (obj instanceof RequestLevelRecord) {
				record.setLastKnownAction(((RequestLevelRecord)obj).getRequestType());
				break;
			}
		}

		// CPU used so far is the last record's clock minus the start record's. When the list holds
		// only the start record the difference is 0, and a last record of any other type also
		// leaves it at 0.
		Object lastRecord = methodList.get(methodList.size() - 1);
		long accumulatedCpuTime = 0;
		if (lastRecord instanceof RequestLevelRecord) {
			accumulatedCpuTime = (((RequestLevelRecord)lastRecord).getCpuClock() - currentReq.getCpuClock());
		} else if (lastRecord instanceof MethodRecord) {
			accumulatedCpuTime = (((MethodRecord)lastRecord).getElapsedCpu() - currentReq.getCpuClock());
		}
		record.setAccumulatedCpuTime(accumulatedCpuTime);
		// CPU time is divided by 1000 before it is subtracted from the microsecond resident time.
		// For example, a resident time of 5,000,000 and accumulated CPU of 2,000,000,000 give an
		// idle time of 3,000,000.
		record.setIdleTime(residentTime - (accumulatedCpuTime / 1000L));
		return record;

	}
	/**
	 * Creates the RequestRecord for the event sent.
	 * @param complexName
	 * @param octigateID
	 * @param startRLR
	 * @param lastRecord
	 * @return
	 */
	public static RequestRecord createAsyncRequestRecord(String complexName, String octigateID,RequestLevelRecord startRLR,Object lastRecord) {
	
		RequestLevelRecord currentReq = startRLR;
		
		// A null start record yields null.
		if(currentReq == null)
			return null;
		
		long residentTime = (System.currentTimeMillis() - currentReq.getTimeMillis()) * 1000;
	
		if (residentTime < 0) { //detect diff, drifton based on interval
	
			//lets check diff in time, now time - req time
			if (-1 * residentTime > timeDiffThreshold * 1000 ) {
				//we need to put the warning into the log each tym we come here. !
				try {
	
					log.info("INFO","Diff between PS and probe " + octigateID + " for inflight in milli secs " + residentTime);
	
				} catch (Throwable t) {
				}
			}
			residentTime = 0;
		}
	
		RequestRecord record = new RequestRecord();
		record.setProbeId(octigateID);
		record.setServerName(getServerNameFromProbeId(octigateID));
		// Async records carry the message id in the thread id field.
		record.setThreadID(currentReq.getMessageId());
		record.setRequestType(currentReq.getRequestType());
		record.setStartTime(currentReq.getWallClockInMicroSecond());
		record.setResidentTime(residentTime );
		
		// The destination name fills both the request name and the application name.
		record.setRequestName(currentReq.getDestinationName());
		record.setMessageDataSegment(currentReq.getMessageDataSegment());
		record.setApplicationName(currentReq.getDestinationName());
				
		record.setStartTime(currentReq.getWallClockInMicroSecond());
		record.setMethodTraceWrapped(currentReq.isMethodTraceWrapped());
		record.setMethodTraceCorrupted(currentReq.isMethodTraceCorrupted());
		record.setUserName(currentReq.getUserName());
		record.setMultiServer(currentReq.isMultiServerRequest());
		record.setThreadType(currentReq.getThreadType());
		record.setMonitorLevel(currentReq.getModLevel());
		
		// Sampled start records are flagged with clearedSample 1; unsampled ones leave it at its
		// default.
		if(startRLR.isSampled()){
			record.setClearedSample(1);
		}
		//tag the region of the last record as the last known region
		if(lastRecord instanceof RequestLevelRecord){
			// The last known region is the server name of the probe that sent the last record, so
			// that probe must still have a visitor. Other record types leave the region unset.
			record.setLastKnownRegion(getServerNameFromProbeId(((RequestLevelRecord)lastRecord).getOctigateID()));
		}else if(lastRecord instanceof AsyncMessageEvent){			
			record.setLastKnownRegion(getServerNameFromProbeId(((AsyncMessageEvent)lastRecord).getOctigateID()));
		}
		record.setComplexName(complexName);
		return record;

	}

	
	
	/**
	 * This return the health of the publish server
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getPsStatus(String psId) throws Exception {
		log.debugMessage("Method getPsStatus entry");
		ArrayList result = new ArrayList();
		// Everything is gathered into one text report, returned as the only element of the list.
		StringBuffer resultBuffer = new StringBuffer(1000);
		//first the PS ID
		resultBuffer.append("The Publish Server ").append
				(psId).append(
					" is accepting requests since  " + PsServicability.getStartTime() + " \n");
		//the probe stats
		int totalActiveReq = 0;
		int totalCompleteReq = 0;
		int totalReqErrors = 0;
		int totalCorruptedReq = 0;
		int totalMethodCount = 0;
		ArrayList activeProbes = BasePsVisitor.getActiveServers();
		resultBuffer.append(activeProbes.size() + " Probes currently attached.\n\n");
		// Totals add up only probes whose visitor is still registered. A vanished probe
		// contributes nothing to them but still gets PMI and trap lines.
		for(int i = 0; i < activeProbes.size(); i++)
		{
			String probeId = (String)activeProbes.get(i);
			BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(probeId);
			if(visitor != null){

				resultBuffer.append("  Probe ID # " + probeId + "\n");
				resultBuffer.append("<------------------------------------------->\n");
				//number of active request
				int activeReq = visitor.getActiveRequestsSize();
				resultBuffer.append("Number of Active requests: " + activeReq + "\n");
				totalActiveReq += activeReq;
				int completeReq = visitor.getNumRequests();
				resultBuffer.append("Number of Completed Requests: " + completeReq + "\n");
				totalCompleteReq += completeReq;

				int reqErrors = visitor.getNumRequestErrors();
				resultBuffer.append("Number of Request Errors: " + reqErrors + "\n");
				totalReqErrors += reqErrors;

				int corruptedReq = visitor.getNumCorruptedRequests();
				resultBuffer.append("Number of Corrupted Requests: " + corruptedReq + "\n");
				totalCorruptedReq += corruptedReq;

				int methodCount = visitor.getMethodCount();
				resultBuffer.append("Number of Executed Methods: " + methodCount + "\n");
				totalMethodCount += methodCount;
				//get the Aagateway and found the number of sent and the dumped count
				AaGateway aaGateway = visitor.getAaGateway();
				if(aaGateway != null){
					resultBuffer.append("Number of Request actually sent to repository : " + aaGateway.getNumRequestsSent() + "\n");
					resultBuffer.append("Number of Pmi/smf data actually sent to repository : " + aaGateway.getNumPmiSent() + "\n");
					resultBuffer.append("Number of Request dumped because repository buffer is full : " + aaGateway.getNumRequestsDumped() + "\n");
					resultBuffer.append("Number of Pmi/smf data dumped because repository buffer is full : " + aaGateway.getNumPmiDumped() + "\n");
				}
				else
					resultBuffer.append(" AAGateway vanished !!!");
			}
			else
				resultBuffer.append(" Stats for probe " + probeId + " vanished !!!");

			//Get the PMI Status, ie for each probe
			IPmiServerInfo pmiServer = IPmiServerInfo.getInstanceForServer(probeId);
			if(pmiServer != null){
				//which node it is connected
				resultBuffer.append("\n\n Attached to PMI.\n");
				resultBuffer.append("    AdminServer: " + pmiServer.getAdminServerName() + "\n");
				resultBuffer.append("    AppServer: " + pmiServer.getAppServerName() + "\n");
				resultBuffer.append("    NodeName: " + pmiServer.getNodeName() + "\n");
				resultBuffer.append("    Port #: " + pmiServer.getPortNumber() + "\n");
				resultBuffer.append("    Number of archived records: " + pmiServer.getPmiInfoArchive().size() + "\n");
			}
			else
				resultBuffer.append(" PMI for probe " + probeId + " vanished !!!\n");

			//get the PSGateway
			PsGateway psGateWay = (visitor != null) ? visitor.getPsGateway() : null;
			TrapManager trapMgr = null;
			if(psGateWay != null)
				trapMgr = psGateWay.getTrapManager();
			if(trapMgr != null){
				Collection activeTraps = trapMgr.getActiveTraps();
				int sz = activeTraps.size();
				if(sz > 0){
					resultBuffer.append("\n\n " + sz + " Active traps  \n");
					Iterator trapIter = activeTraps.iterator();
					while(trapIter.hasNext()){
						TrapDescriptor trapDesc = (TrapDescriptor)trapIter.next();
						resultBuffer.append(trapDesc.getTrapId() + " :: " + trapDesc.getTrapName() + "\n");
					}
				}
			}
			else{
				log.debugMessage(" No trap Manager for probe " + probeId);
			}					

		}
		
		
		ArrayList socketAddrs = ProbeDataSourceFactory.getInstance().getSocketAddresses();
		resultBuffer.append("\nOpen Sockets: \n");
		for(int i = 0; i < socketAddrs.size(); i++){
			String socketAddr = (String)socketAddrs.get(i);
			resultBuffer.append("Address ");
			resultBuffer.append(socketAddr);
			resultBuffer.append(" attached to probe  ");
			IProbeDataSource iSource = ProbeDataSourceFactory.getInstance().getDataSource(socketAddr);
			try{
				if(iSource == null)
					continue;
				
				WasName wasName = iSource.getWasName();
				if(wasName != null) {
					resultBuffer.append(wasName.getOctigateId());
				}
				else
					resultBuffer.append("????");
			}
			catch(ClassCastException classCast){					
					// A data source whose WasName lookup throws ClassCastException is listed by
					// its class name instead of its probe id.
					resultBuffer.append(iSource.getClass().getName());
			}
			resultBuffer.append("\n");	
		}
		resultBuffer.append("\n");
		
		
		Set probeIdSet = DCAvailabilityChecker.getInstance().getProbeIdSet(); 
		// A null probe id set is reported as zero unresponsive probes.
		if(probeIdSet != null){
			resultBuffer.append(probeIdSet.size() + " Probes currently unresponsive\n");
			
			for(Iterator iterator = probeIdSet.iterator(); iterator.hasNext();){
				String probeId = (String)iterator.next();
				resultBuffer.append("  Probe ID # " + probeId + "\n");
			}
		}
		else
			resultBuffer.append("0 Probes currently unresponsive\n");
		resultBuffer.append("\n");
		
		//Retrieve PS Queue Information
		String queueProperties = PSQueueManager.getInstance().getStateInStringFormat();
		resultBuffer.append("Internal Queue Information\n");
		resultBuffer.append(queueProperties);
		resultBuffer.append("\n");
		
		// ps total stats
		resultBuffer.append("\n\n Totals:\n");
		resultBuffer.append("Total Active Requests: " + totalActiveReq + "\n");
		resultBuffer.append("Total Completed Requests: " + totalCompleteReq + "\n");
		resultBuffer.append("Total Request Errors: " + totalReqErrors + "\n");
		resultBuffer.append("Total Corrupted Requests: " + totalCorruptedReq + "\n");
		resultBuffer.append("Total MethodCount: " + totalMethodCount + "\n");
		
		result.add(resultBuffer.toString());
		log.debugMessage("Method getPsStatus exit");
		return result;
	}
	
	public static ClusterRuntime getClusterRuntime(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getClusterRuntime - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getClusterRuntime(octigateId);
	}

	
	public static ServerRuntime getServerRuntime(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getServerRuntime - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getServerRuntime(octigateId);
	}

	public static Set getEJBComponents(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getEJBComponents - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getEJBComponents(octigateId);
	}

	public static Set getServletSessions(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getEJBComponents - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getServletSessions(octigateId);
	}

	public static Set getWebAppComponents(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getWebAppComponents - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getWebAppComponents(octigateId);
	}

	public static Set getApplications(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getApplications - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getApplications(octigateId);
	}

	public static Set getConnectorConnectionPools(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getConnectorConnectionPools - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getConnectorConnectionPools(octigateId);
	}

	public static Set getConnectorConnections(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getConnectorConnections - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getConnectorConnections(octigateId);
	}

	public static Set getExecuteQueues(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getExecuteQueues - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getExecuteQueues(octigateId);
	}

	public static Set getJDBCConnectionPools(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getJDBCConnectionPools - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getJDBCConnectionPools(octigateId);
	}

	public static JMSRuntime getJMSRuntime(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getJMSRuntime - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getJMSRuntime(octigateId);
	}

	public static JTARuntime getJTARuntime(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getJTARuntime - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getJTARuntime(octigateId);
	}

	public static Set getJTARuntimes(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getJTARuntimes - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getJTARuntimes(octigateId);
	}

	public static ORBData getORBData(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getORBData - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getORBData(octigateId);
	}
	
	public static Object[] getDataSource(String octigateId) throws Exception {
		
		// get the MWAsName from the PmiServerInfo
		WasName wsName = getWasName(octigateId);
		if(wsName == null ){
			log.debugMessage("Method getDataSource - WasName is null or the probe is ZOS probe");
			return null;
		}
		
		return PmiAgentFactory.getInstance().getDataSource(octigateId);
	}
	/**
	 *  get the RegionSummary of an SMF probe
	 */
	
	public static RegionInfoIntf getRegionSummary(String octigateId) throws Exception {
		return SmfAgentFactory.getInstance().getRegionSummary(octigateId);
	}
	
	public static HashMap getRegionSummaryForGenericID(String genericProbeId) throws Exception {
		return SmfAgentFactory.getInstance().getRegionSummaryForGenericID(genericProbeId);
	}
	
	/**
	 * Sets the timeout limit used to prune active requests.
	 * @param value The TimeOut limit in millis
	 */
	public static void setMaxTimeoutLimit(long value) {
		
		log.debugMessage("Method setMaxTimeoutLimit entry");
		maxTimeoutLimit = value;
		
		log.debugMessage("Method setMaxTimeoutLimit exit");
	}
	
	/**
	 * Set the locktimeout from the configured property.
	 */
	public static void setMaxLockTimeoutLimit(){
		log.debugMessage("Method setMaxTimeoutLimit entry");
		// Uses the current maxTimeoutLimit as the default, so setMaxTimeoutLimit must run first.
		// If this is called earlier, the default is the initial 0.
		maxLockTimeoutLimit = getLockTimeOut(maxTimeoutLimit);
		log.debugMessage("Method setMaxTimeoutLimit exit");		
	}
	
	/**
	 * Checks for the property and returns its value in millis, else returns the default value
	 */
	public static long getLockTimeOut(long pDefaultTimeOut){
		String timeOutStr = Configurator.getInstance().getProperty("TIMEOUT_FOR_REQUESTS_WAITING_FOR_LOCKS");
		// A missing or empty property, or one that does not parse as a long, falls back to the
		// caller's default.
		if (StringUtil.isEmpty(timeOutStr)){
			return pDefaultTimeOut;
		}
		long timeOut = 0;
        try {
        	timeOut = Long.parseLong(timeOutStr.trim());
        }catch(Exception ex){
			log.debug("DEBUG", "Exception while parsing TIMEOUT_FOR_REQUESTS_WAITING_FOR_LOCK, using the default value" + ex.getMessage());
			return pDefaultTimeOut;
		}
		
		// The property is given in minutes, so a value of 5 becomes 300,000 ms.
		timeOut = timeOut * psConstants.MILLISCEOND_PER_MINUTE;
		//Waiting till infinity?
		if (timeOut == 0){
			return timeOut;
		}
		
		//Specified time out is less than the PRUNING TIMEOUT
		if (timeOut < pDefaultTimeOut){
			return pDefaultTimeOut;
		}
		return timeOut;
	}
	
	/**
	 * pruneActiveRequestList
	 * 
	 */
	public static void pruneActiveRequest(){
		log.debugMessage("Method pruneActiveRequest entry");
		//now lets go thrtu the active sessions
		//get all the Probe servers for the PS
		
		ArrayList allServers = BasePsVisitor.getActiveServers();
		//the particular one
		
		for(int i = 0; i < allServers.size(); i++) {		
			String probeId = (String)allServers.get(i);
			BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(probeId);
			// Only StandardPsVisitor instances are pruned here. Both limits are passed as they
			// stand, including 0.
			if (visitor instanceof StandardPsVisitor)
				((StandardPsVisitor)visitor).pruneActiveRequests(maxTimeoutLimit,maxLockTimeoutLimit);			
		}//end of probe iteration 
		log.debugMessage("Method pruneActiveRequest exit");
	}
	
	/**
	 * Determines whether the socket is still valid by writing a single byte to it
	 * @param socket
	 * @return
	 */
    public static boolean isSocketValid(Socket socket){
    	try 
    	{
    		OutputStream checkStream = socket.getOutputStream();        		
            int checkByte = 0x21;
            // The byte goes to the probe as real stream data. Only an IOException counts as
            // invalid, so a write that TCP merely buffers returns true even if the peer has gone.
            checkStream.write(checkByte);
            checkStream.flush();
    		return true;
    	}
    	catch(IOException ioExc)
    	{
    		// The failure is printed to System.err, not to the log.
    		ioExc.printStackTrace(System.err);
    	}
    	return false;
    }
	
    /**
     * Sends the availability notification of a probe and, when it is unavailable,
     * releases the data sources whose sockets are no longer valid
     */
	public static void sendAvailabilityNotification(String probeID, boolean available){
		Object[] infoArgs = {probeID, new Boolean(available)};
		log.info("AVAILABILITY_NOTIFICATION",infoArgs);
		log.debugMessage("Send AvailabilityNotification for Probe "+probeID+" ; Available = "+available);
		PsGateway trapGateway = PsGateway.getInstanceForServer(probeID);
		// With no gateway for the probe, the notification is skipped with a debug message. The
		// resource release below still runs.
		if(trapGateway != null){
			trapGateway.sendAvailabilityNotification(available);
		} else {
			log.debugMessage(" PsGateway no longer available for probe " + probeID);
		}

		// Only an unavailable notice releases resources. Each data source whose probe id matches
		// is tested with a one-byte write.
		if(!available) {		
			log.debugMessage(" Releasing resources for Probe  " + probeID);
			ProbeDataSourceFactory pdsFactory = ProbeDataSourceFactory.getInstance();
			ArrayList socketAddrs = pdsFactory.getSocketAddresses();
			for(int i = 0; i < socketAddrs.size(); i++) {
				String ipAddr = (String)socketAddrs.get(i);
				IProbeDataSource dataSource = ProbeDataSourceFactory.getInstance().getDataSource(ipAddr);
				if(dataSource != null) {
					WasName wasName = dataSource.getWasName();
					if (wasName != null && wasName.getOctigateId() != null && wasName.getOctigateId().equals(probeID))
					{
						Socket socket = dataSource.getSocket();
						//now check for a good socket
						if (socket != null)
						{
							try 
							{					
								boolean checkValid = isSocketValid(socket);						
								// A failed write stops the data source. A socket that still
								// accepts the write re-registers the probe with the availability
								// checker instead.
								if(!checkValid)
								{
									log.info("CLOSE_INVALID_SOCKET",probeID);
									dataSource.stopDataSource();
								}
								else
								{
									//we have a valid socket, register the probe again
									log.warn("SOCKET_STILL_VALID",probeID);			
									DCAvailabilityChecker.getInstance().registerProbe(probeID);
								}
							}
							catch(Exception Exc){
								// Exceptions while stopping or re-registering are only logged at
								// debug level, and the loop moves on to the next address.
								log.debugMessage("Error on close socket from availability notification");
							}
						}
					}
				}
			}				
		} /* end of if for a !available notification */
	}
	 
	 /**
	  * Fetches the Inflight(if any) data for a thread.
	  * @param execCtxt Execution context cosisting of probe id and thread id
	  * @return ArrayList contains methoad trace
	  */
	 public static ArrayList getInflightMethodTrace(ExecutionContext execCtxt){		
		 //Instance based on what we got
		 BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(execCtxt.getServerName());
		 // The execution context's server name is used as the probe id for the lookup. Returns
		 // null when no visitor is registered.
		 if(visitor != null){
			 return visitor.getMethodTrace(execCtxt);
		 }
		 return null;
	 }
	
	/**
	 * Splits a key of the form "octigateId|threadId".
	 * @param theKey
	 * @return the two parts, or null if the key has no separator
	 */
	@SuppressWarnings("unused")
	private static String[] getOctigateThreadId(String theKey) {		

		log.debugMessage("Method getOctigateThreadId entry");

		String[] result = new String[2];

		try {
			//from 0 to the first occurance of "|"
			result[0] = new String(theKey.substring(0, theKey.indexOf('|')));
			result[1] = new String(theKey.substring(theKey.indexOf('|') + 1));
			log.debugMessage("Method exit");
			return result;
		} catch (Exception e) {
			log.debugMessage("Method getOctigateThreadId exit");
			return null;
		}
	}
	
	/**
	 * Logs each record of the method list.
	 * @param methodList
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private static void debugMsg(ArrayList methodList) throws Exception {

		log.debugMessage("Method debugMsg entry");
		log.debugMessage("----Request start---------");		
		//going thru the list, print the corresponding object
		for(int i = 0; i < methodList.size(); i++){
			log.debugMessage("Sending message: " + ((MethodRecord) methodList.get(i)));
		}
		log.debugMessage("----Request end---------");

		log.debugMessage("Method debugMsg exit");
	}
}
