/*
 * Holds each finished request's record list, GPS tokens and finish time, keyed by an
 * ExecutionContext of server ID and thread ID, until the request is released. requestCompleted
 * fills the three tables and enqueues a completion notice on SamProxy. A release by context, by
 * GpsPsMessage or by a passport found among the stored tokens removes the entries, converts tokens
 * to permanent ones through SamProxy, sends the records through the server's BasePsVisitor and
 * pushes the resulting RequestRecord to SamProxy. A daemon thread started with the single instance
 * releases entries whose finish time is older than the configured timeout, while requestCorrupted
 * drops the entries and pushes the given record directly.
 */
package com.welnomex.publish.sam;

import com.welnomex.common.log.Log;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.GpsPsMessage;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.publish.AsyncPsVisitor;
import com.welnomex.publish.BasePsVisitor;
import com.welnomex.publish.Configurator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SamCache 
{
	private static final String COPYRIGHT = "(c) 2002-2003 Example Vendor Ltd.\nAll Rights Reserved\n";
	private static Log cLog = new Log(SamCache.class);
	/**
	 * Read without locking in getInstance and written only inside the synchronized createInstance;
	 * volatile makes the constructed cache visible to threads that skip the lock.
	 */
	private static volatile SamCache instance = null;
	/**
	 * Record lists per context; element 0 must be a RequestLevelRecord because release and record
	 * building cast it.
	 */
	private Hashtable samRequests = new Hashtable(50);
	/**
	 * Finish time per context, set by requestCompleted and compared against samRequestTimeout by
	 * the cleanup thread.
	 */
	private Hashtable requestsFinishedTimes = new Hashtable(50);
	private Hashtable multipleConnectCalls = new Hashtable();
	/**
	 * Original token arrays per context, searched linearly when releasing by passport and
	 * converted to permanent tokens on release.
	 */
	private Hashtable tokenMap = new Hashtable(50);

	/**
	 * Milliseconds after completion before the cleanup thread releases a request; sweeps run every
	 * quarter of it, so with the default 600000 an entry goes between 600000 and roughly 750000 ms
	 * after it finished.
	 */
	private long samRequestTimeout=600000;
	
	private SamCache()
	{
		// Read before the thread starts so the first sweep already uses the configured timeout.
		samRequestTimeout=Configurator.getInstance().getPropertyInt("com.welnomex.publish.sam.requestTimeOut",600000);
		cleanUpThread t = new cleanUpThread(this);
		t.setDaemon(true);
		t.start();
	}

	public static SamCache getInstance()
	{
		// Fast path without the lock; createInstance repeats the null check under the class lock
		// so two racing callers still build one cache and one cleanup thread.
		if ( instance == null )
			createInstance();

		return instance;
	}

	/** create the single instance and synchronize against it */
	private synchronized static void createInstance()
	{
		if ( instance == null )
			instance = new SamCache();
	}

	/**
	 * Drops any cached records for the request and pushes the request record to SAM.
	 */
	public void requestCorrupted(RequestRecord requestRecord)
        {
                if ( requestRecord == null )
                        return;

		String threadId = requestRecord.getThreadID();
		// Built from probe ID and thread ID; removing by it clears the records and finish time so
		// neither a later release nor the cleanup thread sends them.
		ExecutionContext ec = new ExecutionContext(requestRecord.getProbeId(), threadId);

                synchronized(samRequests)
		{
	                samRequests.remove(ec);
			requestsFinishedTimes.remove(ec);
		}

		// Push to SAM
		SamProxy.getInstance().sendPushRequestRecord(requestRecord);    		
	}
	
	
	/**
	 * Stores the request's records and tokens until the request is released.
	 */
	public void requestCompleted(ArrayList tokens, ArrayList rlrs, boolean sampled)
	{

		if ( rlrs == null || rlrs.size() == 0 )
		        return;

		cLog.debug("DEBUG", "In SamCache.requestCompleted() ");

		// Only the first record supplies the key and start time; the rest of the list is stored as
		// given.
		RequestLevelRecord rlr = (RequestLevelRecord) rlrs.get(0);
		String octigateID = rlr.getOctigateID();
		String threadID = null;
					
		// Thread ID 0 falls back to the message ID for IMS records and to an empty string
		// otherwise; a nonzero ID such as 42 becomes "42".
		if(rlr.getThreadID()==0) {

			if (rlr.isIMSRecord()) {
				threadID = rlr.getMessageId();
			}
			else { 
				threadID = new String();
			}	
		}
		else
			threadID = Integer.toString(rlr.getThreadID());

		long threadStartTimeMillis = rlr.getTimeMillis();

		
		ExecutionContext context = new ExecutionContext(octigateID, threadID);

		cLog.debug("DEBUG", "In SamCache.requestCompleted(), sending record for  "+octigateID+":"+threadID);
		ArrayList existingRLRS = (ArrayList)samRequests.get(context); 
			synchronized(samRequests)
			{
				if ( existingRLRS != null )
					samRequests.remove(context);
				
				// A second completion for the same context replaces the earlier list rather than
				// adding to it.
				samRequests.put(context, rlrs);				    
			}
		
		// Hand the completion over to the SamProxy queue.
		SamObject so = new SamObject();
		so.threadID = threadID;
		so.serverID = octigateID;
		so.threadStartTimeMillis = threadStartTimeMillis;
		so.requestType = 9; 
		so.sampled		= sampled; 
		
		SamProxy.getInstance().enqueue(so);
		
		// Starts the timeout clock; the cleanup thread releases the request if nothing else does
		// within samRequestTimeout.
		requestsFinishedTimes.put(context, new Date());
	
		// Without tokens the records stay cached but cannot be found by passport, and a later
		// release sends them without permanent tokens.
		if ( tokens != null && tokens.size() != 0 ) {
			String[] orgTokens = (String[])tokens.toArray(new String[0]); 	
			tokenMap.put(context,orgTokens);
		}
		else {
			cLog.error("ERROR", "did not get any tokens for the request to retrieve permanent tokens");
		}
	}

	
	
	public void releaseRequest(ExecutionContext context, boolean sampled)
	{
		cLog.debug("DEBUG", "In SamCache().releaseRequest() with context: "+context);
		// Removing the records and finish time first means a repeated release for the same
		// context, such as the cleanup thread after a passport release, finds nothing and returns
		// after logging.
		ArrayList rlrs = (ArrayList)samRequests.remove(context);
		requestsFinishedTimes.remove(context);
		
		if(rlrs == null){

			cLog.error("ERROR", "There are no requests in SamCache() to release for the context "+context);	
			return;	
		}
		
		String orgTokens[] = (String[])tokenMap.remove(context);

		String[] permenantTokens = null;	
		Hashtable permTokenMap = null;
		if ( orgTokens == null || orgTokens.length == 0 ) {
			cLog.warn( "WARN", "There are no tokens found for : "+ context);		
		}
		else {
			// Each original token is paired by index with the returned permanent one;
			// createPermanentTokenMap yields an empty map if the lengths differ.
			permenantTokens = SamProxy.getInstance().getPermanentTokens(orgTokens);

			if(permenantTokens == null || permenantTokens.length == 0) {
				cLog.warn( "WARN", "Did not receive any permanent tokens from GPS "+ context);		
			}
			else {
				permTokenMap = createPermanentTokenMap(orgTokens, permenantTokens);
			}
		}
		

		RequestLevelRecord rlr = (RequestLevelRecord)rlrs.get(0);
		RequestRecord requestRecord = null;

		try{
				
			BasePsVisitor bpv = BasePsVisitor.getInstanceForServer(rlr.getOctigateID());
			
			// An AsyncPsVisitor receives the token map and builds the record itself; other
			// visitors get records whose application names were already rewritten, and the record
			// is then built here from the same list.
			if(bpv instanceof AsyncPsVisitor) {
				requestRecord = ((AsyncPsVisitor)bpv).sendIMSGPSRequestToAA(rlrs,rlr.isSampled(),sampled, permTokenMap);	
			}
			else {
				updateRLRWithPermanentToken(context,permTokenMap,rlrs);				
				bpv.sendGPSRequestToAA(rlrs, rlr.isSampled(),sampled);	
				requestRecord = createGPSRequestRecord(rlrs);				
			}		
				
		}catch(Throwable t) {
			// A failure while sending is only logged and leaves requestRecord null, so nothing is
			// pushed; the cache entries are already gone by then.
			try{

				cLog.error("ERROR", "Error while sending GPS request to AA ");	
				cLog.error("ERROR", t);
			}
			catch(Throwable e){}
		}		
		
		if (requestRecord != null)
			SamProxy.getInstance().sendPushRequestRecord(requestRecord);    		
	}

	void printRecordDetails(RequestRecord rr) {

    	if ( rr == null )
            return;
    	
		if(rr.getMethodList() != null) {
	    	cLog.debug("DEBUG", "Size of RLRS in Record is: "+rr.getMethodList().size());
			cLog.debug("DEBUG", "thread ID is : "+rr.getThreadID());
		}


	}
	
	public void updateRLRWithPermanentToken(ExecutionContext context, Hashtable permMap, ArrayList rlrs) {
		
		// The requestName for the GPS request in the RLR object is mapped to the 
		// permanent token. We replace the AppName in RLR with this permanent token. 
		
		if ( permMap == null || permMap.size() == 0 ) {
			cLog.warn("WARN", "No permanent tokens found for: " +context);	
			return;
		}

		if ( rlrs == null || rlrs.size() == 0 ) {
			cLog.warn("WARN", "RLR list is empty for the Context: "+context);	
			return;
		}
		
		// Entries that are not RequestLevelRecords or not GPS types are skipped, and a GPS record
		// whose request name has no mapping keeps its application name; matching records are
		// changed in place.
		for(int i=0;i<rlrs.size();i++) {
			Object o = rlrs.get(i);
			if ( o instanceof RequestLevelRecord ) {
				RequestLevelRecord rlr = (RequestLevelRecord)o;
				if ( isGPSRequest(rlr) ) {
					if ( permMap.containsKey(rlr.getRequestName()) ) {
						rlr.setApplicationName((String)permMap.get(rlr.getRequestName()));	
					}
				}
			}
		}
	}


	/**
	 * Expects a non-empty list whose first and last elements are RequestLevelRecords.
	 */
	public RequestRecord createGPSRequestRecord(ArrayList rlrs) {
	
		cLog.debug("DEBUG", "In SamCache().createGPSRequestRecord()");
		
		RequestLevelRecord rlrStart = (RequestLevelRecord) rlrs.get(0);
       	String octigateID = rlrStart.getOctigateID();

		RequestLevelRecord rlrEnd = (RequestLevelRecord) rlrs.get(rlrs.size()-1); 

		// Resident and CPU time are the differences between the last and first records.
		long residentTime = rlrEnd.getWallClockInMicroSecond() - rlrStart.getWallClockInMicroSecond();
		long accumulatedCpuTime = rlrEnd.getCpuClock() - rlrStart.getCpuClock();
		
		RequestRecord requestRecord = new RequestRecord();

		requestRecord.setProbeId(octigateID);

		int pos = octigateID.indexOf(".");
        	requestRecord.setThreadID(rlrStart.getThreadID() + "");
		
        	requestRecord.setRequestType(rlrStart.getRequestType());
        	requestRecord.setStartTime(rlrStart.getWallClockInMicroSecond());
        	requestRecord.setResidentTime(residentTime);
        	requestRecord.setAccumulatedCpuTime(accumulatedCpuTime);

        	// The CPU difference is divided by 1000 before subtracting: resident 5000 and CPU
        	// 2000000 give 5000 - 2000 = 3000.
        	requestRecord.setIdleTime((residentTime - (accumulatedCpuTime / 1000)));
        	requestRecord.setUrl(rlrStart.getURL());
		
        	requestRecord.setRequestName(rlrStart.getRequestName());
        	requestRecord.setApplicationName(rlrStart.getApplicationName());
	
        	requestRecord.setStartTime(rlrStart.getWallClockInMicroSecond());
        	requestRecord.setEndTime(rlrEnd.getWallClockInMicroSecond());

        	requestRecord.setMethodTraceWrapped(rlrStart.isMethodTraceWrapped());
        	requestRecord.setMethodTraceCorrupted(rlrStart.isMethodTraceCorrupted());
        	requestRecord.setMonitorLevel(rlrStart.getModLevel());
        	requestRecord.setMultiServerRequestType( rlrStart.getMultiServerRequestType());
        	requestRecord.setMultiServer(rlrStart.isMultiServerRequest());

        	// A wrapped trace keeps only the first and last records; otherwise the first, the last
        	// and the GPS records between them are kept.
        	if(rlrStart.isMethodTraceWrapped())
        	{
            		ArrayList reqlist = new ArrayList();
            		reqlist.add(rlrs.get(0));
            		reqlist.add(rlrs.get(rlrs.size() - 1));
            		requestRecord.setMethodList(reqlist);
        	}
            else
        	{
	    		requestRecord.setMethodList(getGPSTrace(rlrs));
        	}	

		return requestRecord;

	}
	
	public void releaseRequest(GpsPsMessage gpsMsg)
	{
		 // Keys by the message's probe ID and thread ID and passes on its sampled flag.
		 ExecutionContext ec = new ExecutionContext(gpsMsg.getProbeId(), gpsMsg.getThreadId());

		 releaseRequest(ec, gpsMsg.isSampled()); 
	}

	/**
	 * Walks tokenMap and releases the first cached request whose GPS tokens contain the passport,
	 * passing archive on as the sampled flag.
	 */
	public void releaseRequest(String passport, boolean archive)
	{
		// Scans every stored token array in the table's enumeration order; the first context
		// holding the passport is released, and no match does nothing.
		Enumeration contexts = tokenMap.keys();
		while ( contexts.hasMoreElements() )
		{
			ExecutionContext context = (ExecutionContext)contexts.nextElement();
			String[] tokens = (String[])tokenMap.get(context);
			for ( int i = 0; tokens != null && i < tokens.length; i++ )
			{
				if ( passport.equals(tokens[i]) )
				{
					releaseRequest(context, archive);
					return;
				}
			}
		}
	}

	public void gpsTrackedConnectionCorrupted(String passport)
	{
	   	try {    		
	      		cLog.info("INFO", " GPS request corrupted for passport " + passport);
	   	}
	   	catch(Throwable te) {}
	   	
		// A corrupted connection releases its request with sampled false.
		releaseRequest(passport, false); 
	}

	private String getOctigateID(ArrayList rlrs)
	{
		Object o = null;
		for( int loop = 0; loop < rlrs.size(); loop++ )
		{
			o = rlrs.get(loop);
			if ( o instanceof RequestLevelRecord )
				return ((RequestLevelRecord)o).getOctigateID();
		}
	
		return null;
	}

	/**
	 * Keeps the first and last records and the GPS calls in between.
	 */
	private ArrayList getGPSTrace(ArrayList rlrList)
	{
		// Null or empty input yields null, not an empty list.
		if ( rlrList == null || rlrList.size() == 0 )
			return null;

		int size = rlrList.size();

		ArrayList gpsList = new ArrayList();

		Object o  = null;
		RequestLevelRecord rlr = null;

		// first record
		gpsList.add(rlrList.get(0));

		// Only indexes 1 to size-2 are filtered, so both ends are kept whatever their type; a
		// one-record list yields that record twice.
		for ( int loop = 1; loop < (size - 1); loop ++ )
		{
			o = rlrList.get(loop);

			if ( o instanceof RequestLevelRecord )
			{
				rlr = (RequestLevelRecord) o;
				if ( isGPSRequest(rlr) )
				{
					gpsList.add(rlr);
				}
			}
		}

		gpsList.add(rlrList.get(size - 1));

		return gpsList;
	}

	protected boolean isGPSRequest(RequestLevelRecord rlr)
	{
		if ( rlr == null )
			return false;

		// Accepts exactly request types 24, 25, 26 and 27, and rejects null.
		int requestType = rlr.getRequestType();

		// GPS request types
		if ( requestType != 24
			&& requestType != 25
			&& requestType != 26
			&& requestType != 27 )
		{
			return false;
		}

		return true;
	}
	
	private Hashtable createPermanentTokenMap(String[] orgTokens, String[] permTokens) {
		
		Hashtable permTokenMap = new Hashtable();
	
		if(orgTokens == null || permTokens == null) {
    		cLog.warn("WARN", "orgTokens or permTokens is null"); 	
            return permTokenMap;	
        }
				
		// Mismatched lengths would break the index pairing, so the map stays empty; {"a","b"} with
		// {"x","y"} maps a to x and b to y, and null original tokens are skipped.
		if(orgTokens.length != permTokens.length) {
    		cLog.warn("WARN", "Lenght of orgTokens: "+orgTokens.length+" does not match"+
						" permanent Tokens: "+permTokens.length); 	
            return permTokenMap;	
	    }
		
		
		for(int i=0;i<orgTokens.length;i++) {
			if(orgTokens[i] != null) {
				permTokenMap.put(orgTokens[i],permTokens[i]);
			}
		}
		return permTokenMap;
	}

		
	public ArrayList getMethodTrace(ExecutionContext ec)
	{
		cLog.debug("DEBUG", "Retrieving method Trace for the context: "+ec);
		
		if ( ec == null )
			return null;

		// Returns the cached list itself, so a caller's changes alter what a later release sends;
		// null when nothing is cached.
		return (ArrayList)samRequests.get(ec);
	}

	private static class cleanUpThread extends Thread {

		private final SamCache owner;

		public cleanUpThread(SamCache owner) {
			super("Sam Cache Request TimeOut Checker Thread");
			this.owner = owner;
		}
		
		public void run(){
			while(true){
				Date lastRequestFinished = null;
				ExecutionContext lastId = null;
				// Captured once per sweep, so every entry in one pass is aged against the same
				// instant.
				long now = System.currentTimeMillis();
				try{
					// iterate over a copy of the keys
					Hashtable t = (Hashtable) owner.requestsFinishedTimes.clone();
					Enumeration e = t.keys();
					while(e.hasMoreElements()){
						lastId =(ExecutionContext) e.nextElement();
						if (lastId==null) continue;
		
						lastRequestFinished = (Date)owner.requestsFinishedTimes.get(lastId);
						if ( lastRequestFinished == null )
							continue;

						if ( (now - lastRequestFinished.getTime()) > owner.samRequestTimeout ) {
							try {
								cLog.debug("DEBUG", "CleanUp of GPS long standing request "+lastId);
							}
							catch ( Throwable te) {}
					
							owner.releaseRequest(lastId,false);
						}
					}	
				} catch(Exception e){
					// An exception ends only the current sweep; the loop still sleeps and tries
					// again, so the thread never exits.
					cLog.error("ERROR", "Exception while processing finished request: "+e);
				}
				//sleep now.
				try{
					// A quarter of the timeout between sweeps, 150000 ms with the default.
					Thread.currentThread().sleep(owner.samRequestTimeout/4);
				}catch(Throwable t){}
			}
		}
	}	

}
