package com.welnomex.publish.ims;

import com.welnomex.common.log.Log;
import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.publish.AaGateway;
import com.welnomex.publish.AsyncPsVisitor;
import com.welnomex.publish.BaseQueue;
import com.welnomex.publish.Configurator;
import com.welnomex.publish.IQueue;
import com.welnomex.publish.PSQueueManager;
import com.welnomex.publish.PSUtils;
import com.welnomex.publish.ProbeSamplingRate;
import com.welnomex.publish.ProbeTimeDiffFinder;
import com.welnomex.publish.WasName;
import com.welnomex.publish.psHelper;
import com.welnomex.publish.recentactivity.RecentActivityRecorder;
import com.welnomex.publish.sam.SamCache;
import com.welnomex.publish.sam.SamGateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class IMSComplex {

	/**
	 * Flag values stored per message id: 1 means sampled, 0 means not sampled.
	 */
	private static Integer passedSampling = new Integer(1);
	private static Integer didnotpassSampling = new Integer(0);
	
	private static Hashtable imsComplexes = new Hashtable();
	
	private String imsComplexName;
	
	// contains list of probe visitors identified by their octigate id
	private HashMap listofIMS = new HashMap(50);
	
	// contains the token name for the GPS extension
	private HashMap gpsTokens =  new HashMap(50);
	
	private long IMS_SAM_REQUEST_TIMEOUT = 10; //minutes
	private long IMS_STAND_ALONE_REQUEST_TIMEOUT = 5; //minutes
	
	//request time out, if we did not get an end record within specified threshold then 
	// report as incomplete request.
	private long standAloneRequestTimeOut = 3; // 3 minutes
	private long samRequestTimeOut = 5; //minutes

	//sampled requests will be removed, upon reach this limit
	private int sampledRequestCacheLimit = 10000; 
	
	// contains the Asynchronous messages ids and a list of all the request level
	// records related to that msg id
	private HashMap imsRequests = new HashMap(1000);
	
	//contains message ids and the sampled flag
	private HashMap sampledRequests = new HashMap(5000);
	//contains message ids and the gps sampled flag
	private HashMap gpsSampledRequests = new HashMap(5000);
	
	// contains the request ids and the times the asyncrequests were first seen.
	private HashMap firstRecordReceivedTimes = new HashMap(1000);
	// contains the request ids and the times the asyncrequests were first seen.
	private HashMap gpsFirstRecordReceivedTimes = new HashMap(1000);


	// contains the Asynchronous messages ids and the starting RequestLevelRecords
	private HashMap startRLRs = new HashMap(1000);
	
	//contains the Asynchronous messages ids and the end RequestLevelRecords
	private HashMap endRLRs = new HashMap(100);

	//contains the message ids and the gps start records.
	private HashMap gpsStartRLRs = new HashMap(1000);
	
	//contains the latest record that we have received for a message sent from this IMS
	private HashMap latestRecord = new HashMap(1000);
	
	private HashMap samplingRates =  new HashMap(50);
	private HashMap randNumGen = new HashMap(50);
	
	private Object gpsSyncObject = new Object();
	private Object samplingSyncObject = new Object();
	
	private IQueue mQueue;
	
	private BaseQueue queueSampledRequests;
	
	private cleanUpTimeoutRequests cleanUpThread = null;
	
	private AaGateway mAaGateway = null;
	
	static Log log =  new Log(IMSComplex.class);    
	
	private int id = 0;
	
	private static int startID = 1000;
	
	//how many asynceventrecords or any other aggregated records will be 
	//collected before sending to aa. 
	private static int EVENTS_THRESHOLD = 50;
	
	private ArrayList asyncEvents = new ArrayList(EVENTS_THRESHOLD+1);
	
	private TimerTask eventsToAATimerTask = null;
	
	private static Timer timer = new Timer(true);
	
	// Collect ASYNC Requests and Events and send them to AA every PUSH_EVENT_TO_AA_INTERVAL seconds.
	private long PUSH_EVENT_TO_AA_INTERVAL_DEFAULT = 60; // 60 seconds.
	
	private final static long initial_delay = 60000;	

	//time difference between ps and ims complex.
	private long timeDiff= -1;
	private long timeDiffCollectionTime = -1;
	private boolean gotTimeDiff = false;
	
	// request stack for pure ims request.
	private HashMap mRequestStackMap = new HashMap(100);	
	
	//requests still in progress, keyed on msgID
	private HashMap mActiveRequests = new HashMap(100);
	
	/**
	 * The property is in seconds. The default of 60 gives a 60000 ms period. It is read only when
	 * the task is scheduled.
	 */
	public long getSleepTime(){
		return Configurator.getInstance().getPropertyLong("PUSH_EVENT_TO_AA_INTERVAL", PUSH_EVENT_TO_AA_INTERVAL_DEFAULT)*1000;
	}
	/**
	 * Ids start at 1000 and increase across all complexes. The id is paired with the name when
	 * creating and releasing the AaGateway.
	 */
	private static synchronized  int createID(){
		return startID++;
	}
	
	private IMSComplex(String complexName){
		
		this.imsComplexName = complexName;
		
		this.id = createID();
		try{
			this.standAloneRequestTimeOut = Configurator.getInstance().getPropertyInt(Configurator.IMS_STAND_ALONE_REQUEST_TIMEOUT_LIMIT_PROP, Configurator.IMS_STAND_ALONE_REQUEST_TIMEOUT_DEFAULT);
		}catch(Throwable t){}
		
		try{
			this.samRequestTimeOut = Configurator.getInstance().getPropertyInt(Configurator.IMS_SAM_REQUEST_TIMEOUT_LIMIT_PROP, Configurator.IMS_SAM_REQUEST_TIMEOUT_DEFAULT);
		}catch(Throwable t){}
		
		try{
			this.sampledRequestCacheLimit = Configurator.getInstance().getPropertyInt(Configurator.IMS_SAMPLED_REQUEST_CACHE_LIMIT_PROP, Configurator.IMS_SAMPLED_REQUEST_CACHE_LIMIT_PROP_DEFAULT);
		}catch(Throwable t){}
		
		//convert the time out minutes into millis
		standAloneRequestTimeOut = standAloneRequestTimeOut * 60 * 1000;
		samRequestTimeOut = samRequestTimeOut * 60 * 1000;
		
		createSampledRequestsQueue();
		
		//start the cleanup thread
		cleanUpThread = new cleanUpTimeoutRequests(this);
		cleanUpThread.setDaemon(true);
		cleanUpThread.start();
		
		//create timer for sending events per minute.
		try{
			eventsToAATimerTask = new PushAsyncRequestsToAATImerTask(this);
			// All complexes share one static daemon Timer. The first push comes after 60000 ms,
			// then at the configured interval.
			timer.scheduleAtFixedRate(eventsToAATimerTask, initial_delay, getSleepTime()); //schedule the task and start with initial_delay
			
		}catch(IllegalStateException ill){
			try{log.warn("WARN", "Received illegal state while scheduling pusheventsToAA TimerTask .");}catch(Throwable t){}
			// Timer.cancel discards every task scheduled on the shared timer, not just this one.
			// The replacement Timer becomes the shared one and this task starts at once with no
			// delay.
			try{ timer.cancel(); }catch(Exception t){}
			
			try{
				eventsToAATimerTask = new PushAsyncRequestsToAATImerTask(this);
				timer = new Timer(true);
				timer.scheduleAtFixedRate(eventsToAATimerTask, 0, getSleepTime());
			}catch(Throwable t){
				try{log.error("ERROR", "Received Exception while scheduling pusheventsToAA TimerTask .");}catch(Throwable t1){}	
				try{log.error("ERROR", t);}catch(Throwable t2){}			
			}
		}
	}
	
	
	private static class PushAsyncRequestsToAATImerTask extends TimerTask {

		IMSComplex complex = null;
		
		private PushAsyncRequestsToAATImerTask(IMSComplex complex){
			this.complex = complex;
		}
		
		public void run() {
			try{
				
				complex.pushEventsToAA();
				
			}catch(Throwable t){
				try{log.error("ERROR", "Exception while sending Events To AA");}catch(Throwable t1){}	
				try{log.error("ERROR", t);}catch(Throwable t2){}			
			}
		}
	}
	
	/**
	 * Unsynchronized fast path on the Hashtable. Creation re-checks under the class lock, so each
	 * name gets at most one instance.
	 */
	public static IMSComplex getInstance(String complexName){
		
		IMSComplex complex = (IMSComplex) imsComplexes.get(complexName);
		if(complex==null){
			complex = createIMSComplex(complexName);
		}
		return complex;
	}
	
	private static synchronized IMSComplex createIMSComplex(String complexName){
	
		IMSComplex complex = (IMSComplex) imsComplexes.get(complexName);
		if(complex==null){
			log.info("INFO", "Creating an IMS Complex for " + complexName);
			complex = new IMSComplex(complexName);
			imsComplexes.put(complexName, complex);
		}
		return complex;
	}
	
	private void createQueue(){
		String queueinfo = "Queue for IMSComplex "+imsComplexName ;
		mQueue = PSQueueManager.getInstance().createNewQueue(queueinfo, 3);			
		PSQueueManager.getInstance().addQueue(mQueue);
		int mMaxQueueLength = 100000; //TODO get this form the configuration file.
		mQueue.setMaxAllowableSize(mMaxQueueLength);
	}
	
	private void createSampledRequestsQueue(){
		queueSampledRequests = new BaseQueue(); 
	}
	
	private synchronized void addToSampledQueue(String msgId){
		try{
			// Evict before adding. With the default limit of 10000, a size of 10001 drops to 10000
			// and then returns to 10001 after the add, so the queue never grows past limit+1. An
			// eviction failure is logged and the add still happens.
			if(queueSampledRequests.size() > sampledRequestCacheLimit ){
				//remove the oldest message id from the sampledRequests
				String msgIdTemp = (String)queueSampledRequests.removeFirst();
				sampledRequests.remove(msgIdTemp);
				gpsSampledRequests.remove(msgIdTemp);
			}
		}catch(Exception e){
			log.error("ERROR", e);
		}
		//this order is really important, queuesampledrequest is the queue
		//which will be used to control the size of the hash tables.
		queueSampledRequests.add(msgId);
	}
	
	/**
	 * Created on first use, and again after cleanIMSComplex sets it to null.
	 */
	public IQueue getQueue(){		
		if(mQueue==null){
			createQueue();			
		}
		return mQueue;
	}
	
	public AaGateway getAaGateway(){

		return mAaGateway;
	}
	
	/**
	 * The gateway is created only on the first join. If creation throws, it stays null and the
	 * next join tries again.
	 */
	public synchronized void joinIMSComplex(String octigateId, AsyncPsVisitor visitor){
		
		log.info("INFO", "Probe "+ octigateId +" joined the complex "+imsComplexName);
		listofIMS.put(octigateId, visitor);
		//add in other initializations,
		//if the complex has not been initialized.
		try{
			if(mAaGateway==null){
				mAaGateway = AaGateway.createInstanceForServer(imsComplexName, id);	
			}		
		}catch(Exception t){
			log.error("ERROR", t);
		}
	}
	
	public synchronized void leaveIMSComplex(String octigateId){
		log.info("INFO", "Probe "+ octigateId +" left the complex "+imsComplexName);
		listofIMS.remove(octigateId);
		samplingRates.remove(octigateId);
		
		//clean up the group if last probe leaving.
		if(listofIMS.size()==0){
			cleanIMSComplex();			
		}
		
	}
	
	private void cleanIMSComplex(){
		// Removed from the registry first, so new lookups cannot return this instance while it is
		// being cleaned.
		imsComplexes.remove(imsComplexName);
		if(eventsToAATimerTask!=null){
			try{
				eventsToAATimerTask.cancel();
				eventsToAATimerTask = null;
			}catch(Throwable t){}
		}
		
		imsRequests.clear();
		PSQueueManager.getInstance().removeQueue(mQueue);
		mQueue = null;
		if(cleanUpThread!=null){
			cleanUpThread.stopThread();
		}
		// Called explicitly to release the gateway and stop the cleanup thread now, rather than
		// waiting for collection.
		finalize();
	}
	
	/**
	 * The first-seen time is stored as a millis string, which the cleanup thread later parses.
	 */
	private synchronized ArrayList createList(String msgId){
		ArrayList list = (ArrayList) imsRequests.get(msgId);
		if(list==null){
			list =  new ArrayList(); 
			//we have seen this asyncrequest for the first time
			//create an list for storing the request level records and also add the list
			// to imsrequests collection
			imsRequests.put(msgId, list);
			
			//also store the time that we saw the first request level record
			// we will use this time later to decide on flush time outs,
			// basically to check which msgs that we have seen but have not received an end record
			// for it.
			firstRecordReceivedTimes.put(msgId, System.currentTimeMillis()+"");
		}
		return list;
	}
	
	public synchronized void receivedProbeSamplingRate(String octigateId, ProbeSamplingRate samplingRate){
		samplingRates.put(octigateId, samplingRate);
	}
	
	public synchronized void receivedIMSRequestLevelRecord(RequestLevelRecord rlr){
		
		String msgId = rlr.getMessageId();
		
		int enterExit = rlr.getEnterExit();
		
		int requestType = rlr.getRequestType();
		
		ArrayList methodTrace = (ArrayList) imsRequests.get(msgId);
		
		boolean createdList = false;
		
		//do this only if it is start type of record
		if(methodTrace==null){			
			
			// The message id already has a sampling decision, either passed or not, from
			// completion, corruption or timeout. Later records for it are dropped here; an enter
			// record is still reported to its probe visitor as timed out.
			if(  checkIfMsgAlreadySampled(msgId, rlr, false)){
				// this message was already decided on; report a start record as timed out
				if(enterExit==1){
					((AsyncPsVisitor)listofIMS.get(rlr.getOctigateID())).requestTimedOut(rlr);
				}
				return;
			}		
			methodTrace = createList(msgId);
			createdList =  true;
		}
		
		//add the rlr to the list
		methodTrace.add(rlr);
		updateLatestRecord(msgId, rlr.getWallClockInMicroSecond(), rlr);
		
		// start records should have stack depth 1
		Object o = startRLRs.get(msgId);
		if(o==null){
			//this is the first start record we are seeing for this request.
			if(enterExit==1){
				//normally here we only receive that start records which were requested by 
				//IMS Complexes related to msgid.
				// since there could be at multiple requests of same request type, to deal with the issue, 
				// the first request of a type received, we need to check whether it is starting depth
				// of 1 and also the requested type is marked as the starting record.
				// in the else part we will check that the start depth - current depth is also matching.
				if(requestType != 40){
					log.warn("WARN", "Did not received IMS_TRANSACTION as the starting request");
					requestCorrupted(msgId);
					return;
				}
				if(rlr.getStackDepth()==1){
					startRLRs.put(msgId, rlr);
					// to keep the time out thread happy, we update the record time.
					firstRecordReceivedTimes.put(msgId, rlr.getTimeMillis()+"");
					pushRequest( msgId, rlr);
					
				}else{
					//there is something wrong with the record we have received, as it is
					// the first record but the stack depth is not 1.
					log.warn("WARN", "Recieved IMS_TRANSACTION with wrong stack depth, it should be 1 instead of : "+ rlr.getStackDepth());
					requestCorrupted(msgId);
				}
			}else{
				//we have received a END record for which there is no start record.
				log.warn("WARN","Recieved TRANSACTION_END without TRANSACTION_START");
				
				//def required to assume corrupted tree here
				requestCorrupted(msgId);
			}
		} else {
			// there could be a case where there are multiple start records of the same request and
			// stack depth is 1, we might have received the rest whlie the first one has not finished,
			// handling this case in end part of the code, if start - current stack is 0.			
			//handle the GPS part 
			if(enterExit == 1){
				if(requestType == 40){
					log.warn("WARN", "Received Second TRANSACTION_START record");
					requestCorrupted(msgId);
					return;

				}
				// For the four GPS request types the request name is kept as a token. The stored
				// start record is then flagged multi-server.
				if(sendGPSStartRecord(msgId, rlr)){
					//a gps start record has been sent
					ArrayList list = (ArrayList)gpsTokens.get(msgId);
					//add the token which is send as the request name
					
					if(list==null){
						list = new ArrayList();
						gpsTokens.put(msgId, list);
					}
					list.add( rlr.getRequestName() );
										
					//we are setting it here because we have received a gps start record.
					((RequestLevelRecord)startRLRs.get(msgId)).setMultiServerRequest(true);					
					
				}
				pushRequest(msgId, rlr);
			}else{
				// since there could be a cycle, it is possible that the mulitple start records of same request
				// time, meaning you have received a start record for a request type which has not ended yet.
				// we are by default handling the case of recursive calls.
				
				RequestLevelRecord matchingRLR = peekRequest(msgId);
				
				// An exit record closes the top of the stack only when both request type and stack
				// depth match. Any mismatch marks the request corrupted.
				if(matchingRLR.getRequestType() == rlr.getRequestType() && 
						matchingRLR.getStackDepth() == rlr.getStackDepth() ){
					//check if this is a gps end record
					if(PSUtils.isGPSRequestType(rlr.getRequestType())){
						//for gps end records, we will set the name and asyncmethod/asyncrecusion 
						//to the ones that were seen in the start record
						rlr.setRequestName(matchingRLR.getRequestName());
						rlr.setApplicationName(matchingRLR.getApplicationName());
						rlr.setURL(matchingRLR.getURL());
					}
					
					// we have received an end record for the last start record 
					// seen for this request type
					sendGPSEndRecord(msgId, rlr);
					popRequest(msgId);

					//if it is the final completing record then send it to AA
					if(getRequestStackDepth(msgId)==0){
						removeRequestFromStack(msgId);
						ArrayList tokenList = (ArrayList) gpsTokens.remove(msgId);
						if(tokenList!=null && tokenList.size()>0){
							//if we have received a GPS Token then send the start record for sampling check 
							//depending on that send or not send the gps method(s) to sam while sending the async 
							//request to aa.
							RequestLevelRecord startRLR = (RequestLevelRecord)startRLRs.get(msgId);
							ArrayList stkTrace = new ArrayList();
							stkTrace.add(startRLR);
							String octigateId = rlr.getOctigateID();
							double samplerate = getSampleRate(rlr.getModLevel(),octigateId );
							boolean clearedSampling = checkForSampling(msgId, octigateId, samplerate);
							startRLR.setSampled(clearedSampling);
							SamCache.getInstance().requestCompleted(tokenList, stkTrace, clearedSampling);
							gpsFirstRecordReceivedTimes.put(msgId, firstRecordReceivedTimes.remove(msgId));
						}else{
							//NOTE here general methods are getting sent
							// no gps method
							requestCompleted(msgId, rlr);
						}
						sendToRecentActivityRecorder(matchingRLR, rlr);
						
					}
				}else{
					//we have received a end record which does not have the same request type
					requestCorrupted(msgId);
				}			
			}

		}
	}

	/**
	 * Drops the collected state and the request stack, and records a "not sampled" decision, so
	 * that later records for this id are discarded by checkIfMsgAlreadySampled.
	 */
	private void requestCorrupted(String msgId){
		log.info("INFO", "Request Corrupted: "+msgId);
		imsRequests.remove(msgId);
		firstRecordReceivedTimes.remove(msgId);
		startRLRs.remove(msgId);
		//remove it from active requests
		mActiveRequests.remove(msgId);
		ArrayList toks =(ArrayList) gpsTokens.remove(msgId);
		if(toks!=null && toks.size()>0){
		}
		removeRequestFromStack(msgId);
		latestRecord.remove(msgId);
		sampledRequests.put(msgId, didnotpassSampling);
		addToSampledQueue(msgId);
	}
	
	public synchronized void receivedAsyncMessageEvent(AsyncMessageEvent event){
		
		String msgId = event.getTagID();
		ArrayList methodTrace =  (ArrayList) imsRequests.get(msgId);
		// An event whose id already has a decision is batched for AA instead of being added to a
		// trace.
		if(methodTrace==null){
			//in this case we have received a async event but no corresponding request record.

			Integer sampled = (Integer)sampledRequests.get(msgId);
			
			if(  checkIfMsgAlreadySampled(msgId, event, true)){			
				return;
			}
			
			methodTrace =  createList(msgId);
		}
		methodTrace.add(event);
		updateLatestRecord(msgId, event.getWallClockInMicroSecond(), event);
	}
	
	/**
	 * Keeps the record with the greatest wall-clock microseconds. On a tie, the record stored
	 * first stays. A stored object of any other type is never replaced.
	 */
	private void updateLatestRecord(String msgId, long time, Object value){
		
		Object obj = latestRecord.get(msgId);
		if(obj==null){
			latestRecord.put(msgId, value);
			return;
		}
		
		if(obj instanceof AsyncMessageEvent){
			long t = ((AsyncMessageEvent)obj).getWallClockInMicroSecond();
			if(time>t){
				latestRecord.put(msgId, value);
			}
			return;
		}
		
		if(obj instanceof RequestLevelRecord){
			long t = ((RequestLevelRecord)obj).getWallClockInMicroSecond();
			if(time>t){
				latestRecord.put(msgId, value);
			}
			return;
		}
		
	}
	public Object getLatestRecord(String msgId){
		return latestRecord.get(msgId);
	}
	public RequestLevelRecord getStartRecord(String msgId){
		return (RequestLevelRecord)startRLRs.get(msgId);
	}
	
	public ArrayList getMethodTrace(String msgId){
		return (ArrayList) imsRequests.get(msgId);
	}
	
	private boolean sendGPSStartRecord(String msgId, RequestLevelRecord record) {

		
		RequestLevelRecord rlr = (RequestLevelRecord) startRLRs.get(msgId);
		long timeMillis = rlr.getTimeMillis();
		int type = record.getRequestType();
		
		log.debugMessage("In StandardPSVisitor.processGPSStart() with request type: "+type);
		// Each of the four GPS types goes to its own SamGateway call, using the start record's
		// time. Any other type sends nothing and returns false.
		switch (type) {
			case 24:
				SamGateway.getInstance().sendGPSInvokeStart(timeMillis, record);
				return true;
	
			case 25:
				SamGateway.getInstance().sendGPSReceiveStart(timeMillis, record);
				return true;
	
			case 26:
				SamGateway.getInstance().sendGPSPutStart(timeMillis, record);
				return true;
	
			case 27:
				SamGateway.getInstance().sendGPSGetStart(timeMillis, record);
				return true;
	
		}
		return false;
	}
	
	private boolean sendGPSEndRecord(String msgId, RequestLevelRecord record) {

		int type = record.getRequestType();		
		log.debugMessage("In StandardPSVisitor.processGPSEnd() with request type: "	+ type);
		
		RequestLevelRecord rlr = (RequestLevelRecord) startRLRs.get(msgId);
		long threadStartTime = rlr.getTimeMillis();
		
		switch (type) {
			case 24:
				SamGateway.getInstance().sendGPSInvokeEnd(threadStartTime, record);
				return true;
	
			case 25:
				SamGateway.getInstance().sendGPSReceiveEnd(threadStartTime, record);
				return true;
			case 26:
				SamGateway.getInstance().sendGPSPutEnd(threadStartTime, record);		
				return true;
	
			case 27:
				SamGateway.getInstance().sendGPSGetEnd(threadStartTime, record);
				return true;
		}
		return false;
	}

	/**
	 * Records the GPS decision per id so it is evicted together with the main decision, then
	 * completes the request.
	 */
	private synchronized void passedGPSSampling(String msgId, boolean clearedSampling, boolean gpsSampled){
		Integer s = didnotpassSampling;
		if(gpsSampled){
			s = passedSampling;
		}
		gpsSampledRequests.put(msgId, s);
		gpsRequestCompleted(msgId, clearedSampling, gpsSampled);
	}
	
	/**
	 * The decision is made once per message id. Later calls return the cached flag, where any
	 * non-zero value means passed.
	 */
	private synchronized boolean  sampleRequest(String msgId, String octigateID, double samplerate){
	
		Integer sampled = (Integer)sampledRequests.get(msgId);
		if(sampled!=null){
			return sampled.intValue()!=0;
		}
		
		//do the sampling check and record it.
		boolean sample = checkForSampling(msgId, octigateID, samplerate);

		Integer s = didnotpassSampling;
		if(sample){
			s = passedSampling;
		}		
		sampledRequests.put(msgId, s);
		this.addToSampledQueue(msgId);
		return sample;
		
	}
	
	
	
	/**
	 * The first element of the list must be a RequestLevelRecord.
	 */
	public boolean checkForSampling(ArrayList list ){
		RequestLevelRecord rlr = (RequestLevelRecord) list.get(0);
		String octigateId = rlr.getOctigateID();			
		double samplerate = getSampleRate( rlr.getModLevel() ,octigateId );
		checkForSampling(rlr.getMessageId(), octigateId, samplerate);
		return checkForSampling(rlr.getMessageId(), octigateId, samplerate);
	}
	
	public void sendGPSRequestToAA(ArrayList methodTrace, boolean clearedSampling, boolean archive){
		
		RequestLevelRecord rlr = (RequestLevelRecord) methodTrace.get(0);
		passedGPSSampling(rlr.getMessageId(), clearedSampling, archive);
	}
	
	/**
	 * nextDouble is in [0,1) and the test is inclusive. A rate of 0.25 passes about a quarter of
	 * requests, and a rate of 1 or more always passes.
	 */
	public boolean checkForSampling( String msgId, String octigateID, double samplerate){
	
		//do the sampling check and record it.
		boolean clearedSampling = false;
		
		//returns a random amongest 0-1 (1 excluded)
		double randomNumber = getRandom(octigateID);
		
		if(randomNumber<=samplerate){
			clearedSampling = true;
		}
		
		
		
		if(log.isDebugEnabled()){
		log.debugMessage("IMSComplex.checkForSampling() -- checking Sampling");
			log.debugMessage("IMSComplex.checkForSampling() -- Random = "+ randomNumber+" sample rate is "+ samplerate);
		}
		
		return clearedSampling;		
	}

	
	
	public synchronized RequestRecord sendIMSGPSRequestToAA(ArrayList methodTrace,
																boolean clearedSampling, boolean archive, Hashtable tokenMap){
		if (methodTrace == null) {
			return null;
		}
		RequestLevelRecord rlr = (RequestLevelRecord) methodTrace.get(0);
		if (rlr == null) {
			return null;
		}
		
		String msgId = rlr.getMessageId();	
		
		// The trace actually stored for the message id replaces the argument. If nothing is
		// stored, the returned record is null.
		methodTrace = (ArrayList)imsRequests.remove(msgId);
		Object lastRecord = latestRecord.remove(msgId);
		
		RequestRecord record = createIMSGpsRequestRecord(rlr, methodTrace, lastRecord, tokenMap);
		
		RequestLevelRecord startRLR = (RequestLevelRecord)startRLRs.remove(msgId);
		gpsStartRLRs.remove(msgId);
		gpsFirstRecordReceivedTimes.remove(msgId);
		gpsTokens.remove(msgId);
		
		String octigateId = rlr.getOctigateID();
		
		log.debug("DEBUG", "Checking to archive this record: "+octigateId+":"+msgId+" ClearedSampling : "+clearedSampling+" archive: "+archive+"startRLR type "+startRLR.getRequestType());		

		// If neither flag is set, the request is only marked not sampled. Otherwise it is pushed
		// to AA and marked passed. Either way the id enters the bounded decision queue.
		if(!clearedSampling && !archive){
			sampledRequests.put(msgId, didnotpassSampling);						
		}else{
			endRLRs.remove(msgId);
			
			double sampleRate = getSampleRate( rlr.getModLevel(), octigateId);			
			pushRequestToAA(octigateId, msgId, startRLR, clearedSampling, methodTrace, sampleRate, archive);
			sampledRequests.put(msgId, passedSampling);
		}		
		this.addToSampledQueue(msgId);
		return record;
		
	}
	void printTokenMap(Hashtable tokenMap){
		// dummy method for debugging
		if(tokenMap == null){
			log.debug("DEBUG","tokenMap is null");
			return;
		}
	}
	
	public RequestRecord createIMSGpsRequestRecord(RequestLevelRecord startRLR, ArrayList methodTrace, Object lastRecord, Hashtable tokenMap){
		if (methodTrace == null || methodTrace.size() == 0) {
			return null;
		}
		
		RequestRecord record = psHelper.createAsyncRequestRecord(
			imsComplexName, startRLR.getOctigateID(), startRLR, lastRecord);
		
		ArrayList list = new ArrayList();
		RequestLevelRecord rlr = null;
		// Only RequestLevelRecords go into the method list; async events in the trace are left
		// out. GPS request names are looked up in tokenMap to set the application name.
		for(int i=0; i<methodTrace.size(); i++){
			if(methodTrace.get(i) instanceof RequestLevelRecord){
				rlr = (RequestLevelRecord)methodTrace.get(i);
				if(PSUtils.isGPSRequestType(rlr.getRequestType()) && tokenMap != null && tokenMap.containsKey(rlr.getRequestName())){
					rlr.setApplicationName( (String) tokenMap.get(rlr.getRequestName()));
				}				
				list.add(rlr);
			}
		}
		
		record.setMethodList(list);
		
		return record;
	}
	
	/**
	 * One Random per probe, seeded with the current millis on first use.
	 */
	private double getRandom(String octigateId){
		Random rand = (Random)randNumGen.get(octigateId);
		if( rand== null){
			rand = new Random(System.currentTimeMillis());
			randNumGen.put(octigateId, rand);
		}
		return rand.nextDouble();
	}
	
	/**
	 * A probe with no reported rate gets a default ProbeSamplingRate, which is cached for later
	 * calls.
	 */
	public double getSampleRate(int level, String octigateId){
		ProbeSamplingRate probeSamplingRate = (ProbeSamplingRate)samplingRates.get(octigateId);
		if(probeSamplingRate== null){
			probeSamplingRate = new ProbeSamplingRate();
			samplingRates.put(octigateId, probeSamplingRate);
		}
		return probeSamplingRate.getSamplingRate(level);
	}
	
	/**
	 * "Not sampled" is recorded first, so records arriving after the timeout are dropped. The
	 * start record is reported to its probe visitor, and any failure there is ignored.
	 */
	private synchronized void requestTimeOut(String msgId, boolean isGps){
	
		log.debug("DEBUG", "Request time out "+msgId+ " is gps "+ isGps);
		
		sampledRequests.put(msgId, didnotpassSampling);
		
		if(isGps){
			
			RequestLevelRecord rlr = (RequestLevelRecord)gpsStartRLRs.remove(msgId);
			ArrayList list = (ArrayList) imsRequests.remove(msgId); 
			gpsFirstRecordReceivedTimes.remove(msgId);
		}else{
			ArrayList list = (ArrayList) imsRequests.remove(msgId); 
			firstRecordReceivedTimes.remove(msgId);
		}

		//remove from the collections and report the start record as timed out
		imsRequests.remove(msgId);
		mActiveRequests.remove(msgId);
		endRLRs.remove(msgId);
		RequestLevelRecord start = ((RequestLevelRecord)startRLRs.remove(msgId));
		if( start!=null){
			try{
				((AsyncPsVisitor)listofIMS.get(start.getOctigateID())).requestTimedOut(start);				
			}catch(Throwable t){}
		} 
		latestRecord.remove(msgId);
		removeRequestFromStack(msgId);
		this.addToSampledQueue(msgId);
	}
	
	/**
	 * The request is pushed when either flag is set. The GPS flag decides whether GPS data is
	 * inserted.
	 */
	private void gpsRequestCompleted(String msgId, boolean clearedSampling, boolean gpsSampled){
		
		RequestLevelRecord rlr = (RequestLevelRecord)startRLRs.remove(msgId);
		latestRecord.remove(msgId);
		gpsFirstRecordReceivedTimes.remove(msgId);
		gpsStartRLRs.remove(msgId);
		endRLRs.remove(msgId);
		ArrayList msgTraces = (ArrayList) imsRequests.remove(msgId); 
		
		if(	rlr==null || msgTraces==null){
			return;
		}
		
		String octigateId = rlr.getOctigateID();
		
		double samplerate = getSampleRate(rlr.getModLevel(),octigateId );
		
		if(gpsSampled || clearedSampling){
			pushRequestToAA(octigateId, msgId, rlr, clearedSampling, msgTraces, samplerate,gpsSampled );
		}
		
	}
	
	private void requestCompleted(String msgId, RequestLevelRecord lastRecord){
		
		RequestLevelRecord rlr = (RequestLevelRecord)startRLRs.remove(msgId);
		latestRecord.remove(msgId);
		firstRecordReceivedTimes.remove(msgId);
		ArrayList msgTraces = (ArrayList) imsRequests.remove(msgId); 
		mActiveRequests.remove(msgId);
		
		if(	rlr==null || msgTraces==null){
			return;
		}
		
		String octigateId = rlr.getOctigateID();
		
		//do the sampling check and record it.
		double samplerate = getSampleRate( rlr.getModLevel() , octigateId );
		
		boolean clearedSampling = this.sampleRequest(msgId, octigateId, samplerate);		
		if(clearedSampling){
			// call It for pushing general request records to AA.
			pushRequestToAA(octigateId, msgId, rlr, clearedSampling, msgTraces, samplerate,false );
		}
	}
	private void sendToRecentActivityRecorder(RequestLevelRecord startRLR, RequestLevelRecord endRLR){
		try{
			if( startRLR == null || endRLR == null){
				log.warn("WARN", "startRLR is null so not sending it to Activity Recorder.. ");
				return;
			}
			RecentActivityRecorder.getInstance().recordAsyncRequest(imsComplexName, startRLR.getOctigateID(), startRLR, endRLR);
		}catch(Exception e){
			log.warn("WARN", "Exception occured in RecentActivityRecorder "+e);
		}
	}
	
	private void pushRequestToAA(String octigateId, String msgId, RequestLevelRecord startRLR,
			boolean clearedSampling, ArrayList msgTrace, double SampleRate, boolean insertGPS){
		if(msgTrace==null){
			log.warn("WARN", "Message Trace is null for msgId: "+msgId);
			return;
		}
		// Until a gateway exists, requests are dropped without a log entry. Send errors are logged
		// and not propagated.
		if(mAaGateway==null){
			return;
		}
		try{
			mAaGateway.sendAsyncRequestToAA(octigateId, msgId, startRLR, clearedSampling, msgTrace, SampleRate, insertGPS);			
		}catch(Throwable t){
			log.error("ERROR", t);
		}
	}
	
	private synchronized void sendEventToAA(Object obj){
		
		this.asyncEvents.add(obj);
		//this is added to make sure asyncEvents does not get full.
		if(asyncEvents.size()>=EVENTS_THRESHOLD){
			pushEventsToAA();
		}
	}
	
	private synchronized void pushEventsToAA(){
		//send the collected events, then start a new collection
		try{
			mAaGateway.sendAsyncEventsToAA(asyncEvents);			
		}catch(Throwable t){
			try{
			log.error("ERROR", "Error occured while trying to send AsyncEvents to AA");
			log.error("ERROR", t);
			}catch(Throwable t1){}
		}
		// A fresh list replaces the sent one rather than clearing it. The batch is discarded even
		// if the send threw, including when no gateway exists yet.
		asyncEvents = new ArrayList(EVENTS_THRESHOLD+1);
	}
	
	private boolean checkIfMsgAlreadySampled( String msgId, Object rlr , boolean sendToAA){
		Integer sampled = (Integer)sampledRequests.get(msgId);
		if(sampled!=null){
			if(sendToAA){
				int s =sampled.intValue();
				// Any recorded decision, passed or not, counts as already sampled.
				int gpsS = 0;
				Integer gpsSampled = (Integer)gpsSampledRequests.get(msgId);
				if(gpsSampled!=null){
					gpsS = gpsSampled.intValue();					
				}
				sendEventToAA(rlr);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Called directly by cleanIMSComplex as well as by the collector. Each step checks for null,
	 * so a second call releases nothing twice.
	 */
	protected void finalize(){
		try{
			if(this.mAaGateway!=null){
				AaGateway.releaseInstanceForServer(imsComplexName, id);
			}
			mAaGateway =null;
		}catch(Exception t){}
		if(eventsToAATimerTask!=null){
			try{
				eventsToAATimerTask.cancel();
				eventsToAATimerTask = null;
			}catch(Throwable t){}
		}
		if(cleanUpThread!=null){
			cleanUpThread.stopThread();
		}
		cleanUpThread = null;
	}
	
	public long getTimeDiff(WasName mWasName){
		if(!gotTimeDiff){
			doTimeDiffCheck(mWasName);
		}
		return timeDiff;
	}
	public boolean gotTimeDiff(){
		return gotTimeDiff;
	}
	
	public void setTimeDiff(long diff){
		this.timeDiff = diff;
	}
	
	public void setTimeDiffCollectionTime(long time){
		this.timeDiffCollectionTime = time;
	}
	
	public long getTimeDiffCollectionTime(){
		return this.timeDiffCollectionTime ;
		
	}
	
	/**
	 * do timediff check between ps and WAS ims complex.
	 */
	public long doTimeDiffCheck(WasName mWasName){
		// A time difference collected within psHelper.timeDiffDriftInterval is reused without
		// asking the probe again.
		if((timeDiffCollectionTime != -1)){
			if((System.currentTimeMillis() - timeDiffCollectionTime) <= psHelper.timeDiffDriftInterval){
				gotTimeDiff = true;
				return timeDiff;
			}
		}		
		try {
			timeDiff = ProbeTimeDiffFinder.getTimeDiff(mWasName.getOctigateId());
			setTimeDiff(timeDiff);
			setTimeDiffCollectionTime(System.currentTimeMillis());
			gotTimeDiff = true;
			try{ log.info("INFO", "Time Diff between PS and IMS Complex "+ imsComplexName+ " in milli secs is "+ timeDiff + ", used probe "+mWasName.getOctigateId()+"to compute the timediff."); }catch(Throwable te) {}
			
		} catch (Exception excep) {
			// On failure the difference becomes 0, while gotTimeDiff and the collection time are
			// left as they were, so the next getTimeDiff tries again.
			timeDiff = 0;
			//we got an Exception here.
			try{ log.error("ERROR", "Error while getting time difference between ps and IMS Complex "+ imsComplexName+ ", used probe "+mWasName.getOctigateId()+"to compute the timediff."); }catch(Throwable te) {}
		}
		return timeDiff;
	}
	
	private void processGPSRequestComplete(RequestLevelRecord lastRLR, String msgId) {
		RequestLevelRecord rlr = (RequestLevelRecord)startRLRs.get(msgId);
		ArrayList msgTraces = (ArrayList) imsRequests.get(msgId); 
		
		if(	rlr==null || msgTraces==null){
			
			return;
		}
		
		firstRecordReceivedTimes.remove(msgId);
		gpsFirstRecordReceivedTimes.remove(msgId);
		
		String octigateId = rlr.getOctigateID();

		//do the sampling check and record it.
		double samplerate = getSampleRate( rlr.getModLevel(), octigateId);
		
		boolean clearedSampling = this.sampleRequest(msgId, octigateId, samplerate);		

		ArrayList list = (ArrayList)gpsTokens.get(msgId);
		ArrayList newList = new ArrayList();
		newList.add(gpsStartRLRs.get(msgId));
		
		if(newList.get(0)!=null){
			((RequestLevelRecord)newList.get(0)).setSampled(clearedSampling);
		}
		//send the completed request to SAM
		SamCache.getInstance().requestCompleted(list, newList, clearedSampling);
		
	}
	void pushRequest(String msgId, RequestLevelRecord rlr){
		Stack stack = (Stack)mRequestStackMap.get(msgId );
		if(stack==null){
			stack = new Stack();
			mRequestStackMap.put(msgId, stack);
		}
		stack.push(rlr);
	}
	
	/**
	 * Both pop and peek return null for an unknown id or an empty stack. Depth is 0 when no stack
	 * exists.
	 */
	RequestLevelRecord popRequest(String msgId){
		Stack stack = (Stack)mRequestStackMap.get(msgId );
		if(stack==null){
			return null;
		}
		if(stack.size()>0){
			return (RequestLevelRecord)stack.pop();
		}
		return null;
	}
	RequestLevelRecord peekRequest(String msgId){
		Stack stack = (Stack)mRequestStackMap.get(msgId );
		if(stack==null){
			return null;
		}
		if(stack.size()>0){
			return (RequestLevelRecord)stack.peek();
		}
		return null;
	}
	int getRequestStackDepth(String msgId){
		Stack stack = (Stack)mRequestStackMap.get(msgId );
		if(stack==null){
			return 0;
		}
		return stack.size();
	}
	void removeRequestFromStack(String msgId){
		mRequestStackMap.remove(msgId);
	}

	void clearRequestStack(String msgId){
		Stack stack = (Stack)mRequestStackMap.get(msgId );
		
		if(stack!=null && stack.size() > 0){
			stack.clear();
		}
	}

	/**
	 * The cast holds because Stack extends Vector.
	 */
	Vector getRequestStack(String msgId){
		return (Vector)mRequestStackMap.get(msgId );
	}
	
	private static class cleanUpTimeoutRequests extends Thread{
		
		/**
		 * Volatile so that stopThread, called from another thread, is seen by the loop.
		 */
		private volatile boolean stop;
		
		private final IMSComplex complex;
		
		public cleanUpTimeoutRequests(IMSComplex complex){	
			
			super("Request TImeOut Thread for IMS Complex "+complex.imsComplexName);
			this.complex = complex; 	
			this.stop = false;
			this.setDaemon(true);
		}
		
		public void stopThread(){ stop = true; }	
		
		public void run(){
			
			log.warn("INFO", "Starting Request TImeOut Thread for IMS Complex "+complex.imsComplexName);
			
			// Sleep for a third of the stand-alone timeout, which is 60000 ms with the default 3
			// minutes.
			long sleeptime = complex.standAloneRequestTimeOut/3;					
			
			while(!stop){
				
				try{
					try{
						// Any failure while sleeping, including an interrupt, ends the thread for
						// good.
						Thread.currentThread().sleep(sleeptime);
					}catch(Throwable thr){
						log.warn("WARN", "Exception in Request TImeOut Thread for IMS Complex "+complex.imsComplexName);
						log.warn("WARN", thr);
						stop = true;
						continue;
					}

					// The maps are written under the complex lock, so the scan holds it too.
					synchronized(complex){
					Object[] keys = null;
					keys = complex.firstRecordReceivedTimes.keySet().toArray();
					
					String time = null;
					long startTime = 0;
					
					long currentTime = System.currentTimeMillis();
					
					// Keys come from a snapshot array, so requestTimeOut can remove entries from
					// the map during this loop. The first-seen time is stored as a decimal string
					// and must stay parseable by Long.parseLong.
					for(int i=0;i<keys.length;i++){						
						time = (String) complex.firstRecordReceivedTimes.get(keys[i]);
						if(time!=null){
							startTime =  Long.parseLong(time);
							// Strictly greater than the threshold. With the default of 3 minutes,
							// a message is timed out once 180000 ms have passed. Checks run every
							// 60000 ms, so removal lands between 3 and 4 minutes after the first
							// record.
							if((currentTime-startTime)> complex.standAloneRequestTimeOut ){
								//we have a timed out request
								log.warn("WARN", "request timeout for ims complex "+complex.imsComplexName+" , msgId "+(String)keys[i]);
								complex.requestTimeOut( (String)keys[i],false );
							}
						}
					}
					keys = complex.gpsFirstRecordReceivedTimes.keySet().toArray();
					time = null;
					startTime = 0;
					
					currentTime = System.currentTimeMillis();
					
					for(int i=0;i<keys.length;i++){						
						time = (String) complex.gpsFirstRecordReceivedTimes.get(keys[i]);
						if(time!=null){
							startTime =  Long.parseLong(time);
							if((currentTime-startTime)> complex.samRequestTimeOut ){
								//we have a timed out request
								log.warn("WARN", "GPS request timeout for ims complex "+complex.imsComplexName +" , msgId "+(String)keys[i]);
								complex.requestTimeOut( (String) keys[i],true );
							}
						}
					}					
					}
					
				}catch(Throwable t){
					try{
						log.error("ERROR", "ERROR in IMS Request TimeOut Thread for ims "+complex.imsComplexName);
						log.error("ERROR", t);
					}catch(Throwable t1){}					
				}				
			}
		}
	}
}
