package com.welnomex.publish;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;
import com.welnomex.archiveagent.Producer;
import com.welnomex.common.log.Log;
import com.welnomex.model.CTGSRStat;
import com.welnomex.model.MQISRStat;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.PmiStatRecord;
import com.welnomex.model.PortalAuthAcRecord;
import com.welnomex.model.PortalContentAccessRecord;
import com.welnomex.model.PortalCredentialVaultRecord;
import com.welnomex.model.PortalRequestSummary;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.model.TraceRecord;
import com.welnomex.model.WbiRequestSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

// This class acts as the gateway to send messages to the System Archive Agent.
public class AaGateway {
    private static final String COPYRIGHT = "(c) 2002-2003 Acme Software Inc.\n" +
        "All Rights Reserved\n";

      static Log cLog=new Log(AaGateway.class);
     public static final String AA_REQUEST_QUEUE_TYPE = "method";
     public static final String AA_PMI_QUEUE_TYPE = "pmi";

    public static final String SAMPLE_RATE_PROPERTY = "REQ_SAMPLING_RATE";
    public static final double DEFAULT_SAMPLE_RATE = 10.0;

    public static final long DEFAULT_RECHECK_TIME = 15000; //milliseconds
    public static final String RECHECK_TIME_PROP = "welnomex.aa.recheckTime";
    
    private static HashMap cAaGatewayRepository = new HashMap();

    private WasName mWasName;
    private Producer mRequestProducer;
    private static Producer mPmiProducer;

    private Random mRandom;

    // id of the creator currently using this gateway; several creators
    // may share an octigateID and AaGateway
    private int creatorID = 0;

    // hold sampling rate
    private ProbeSamplingRate probeSamplingRate = new ProbeSamplingRate();

    // hold aa name which is different from wasname
    private String complexName = null;

    // counter for warnings
    private short mCnt = 0;
    static final short WARN_COUNT = 40;

    /**
     * Constructor.
     **/
    protected AaGateway(WasName wasName) {
      try
      {
        cLog.debugMessage("AaGateway() : Enter ");
        
        mWasName = wasName;
        mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);
        
        // the PMI producer is shared and only created once
        initializePmiProducer();
        // instantiate random number generator
        mRandom = new Random(System.currentTimeMillis());
        cLog.debugMessage("AaGateway() : Exit ");
        
      }
      catch(Throwable err)
      {
        // Throwable is caught so construction never fails. Any field not reached before the error
        // keeps its default, usually null.
        cLog.error("ERROR", err);
      }

    }

    /*
     * Creates the shared PMI producer if it does not exist yet.
     */
    private synchronized void initializePmiProducer()
    {
      // The PMI producer is static, so the first gateway to get here creates it and every later
      // gateway reuses it.
      if(mPmiProducer == null)
      {
	mPmiProducer = createProducer(AA_PMI_QUEUE_TYPE);
	
      }
    }
 
    /**
     * Constructor taking a sample rate.
     **/
    protected AaGateway(WasName wasName, double sampleRate) {
      try
      {
        cLog.debugMessage("AaGateway() : Enter ");
        
        mWasName = wasName;
        mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);
      
        // the PMI producer is shared and only created once
        initializePmiProducer();

        // instantiate random number generator
        mRandom = new Random(System.currentTimeMillis());
        cLog.debugMessage("AaGateway() : Exit ");
        
      }
      catch(Throwable err)
      {
        cLog.error("ERROR", err);
      }

    }


    /**
     * Constructor - uses complex name rather than octigate id.
     **/
    protected AaGateway(String complexname) {

      try{
        cLog.debugMessage("AaGateway() : Enter ");
      
        complexName = complexname;

        mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);

	// the PMI producer is shared and only created once
        initializePmiProducer();

        // instantiate random number generator
        mRandom = new Random(System.currentTimeMillis());
      }
      catch(Throwable err)
      {
	cLog.error("ERROR", err);
      }
    }

    /**
     * Finalizer; terminates the producer.
     */
    public void finalize() {
        if (mRequestProducer != null) {
            mRequestProducer.close();
            mRequestProducer = null;
        }
    }

    /**
     * Create a new producer.
     **/
    protected Producer createProducer(String queueType) {
      
        return new QueuedProducer(mWasName, queueType);
      
    }

    /**
     * Sets the probeSamplingRate object
     **/
    public void setProbeSamplingRate(ProbeSamplingRate samplingRate){
      // The argument must not be null; getSampleRate dereferences it on every sampling decision.
      probeSamplingRate = samplingRate;
    }

    /**
     * Accessor for sampling probability for the given modulus level
     **/

    public double getSampleRate(int level){
        return probeSamplingRate.getSamplingRate(level);
    }
    
    /**
     * Accessor for WasName.
     **/
    public WasName getWasName() {
        return mWasName;
    }

    /**
     * Retrieves the correct producer.
     **/
     Producer getProducer(String queueType) {
        if (queueType.equals(AA_REQUEST_QUEUE_TYPE)) {
            return mRequestProducer;
        }
     // Unknown queue types yield null.
     if (queueType.equals(AA_PMI_QUEUE_TYPE)) {
       return mPmiProducer;
     }

        return null;
    }

    /**
     * Generate a random number between 0 and 1.
     **/
    protected double getRandom() {
        return mRandom.nextDouble();
    }

    /**
     * Get number of requests sent.
     **/
    public int getNumRequestsSent() {
        // These casts require createProducer, including any override, to return a QueuedProducer;
        // any other Producer makes the counters throw ClassCastException.
        QueuedProducer qp = (QueuedProducer) getProducer(AA_REQUEST_QUEUE_TYPE);
        if (qp != null) {
            return qp.getNumSent();
        }
        return 0;
    }

    /**
     * Get number of requests dumped.
     **/
    public int getNumRequestsDumped() {
        QueuedProducer qp = (QueuedProducer) getProducer(AA_REQUEST_QUEUE_TYPE);
        if (qp != null) {
            return qp.getNumDumped();
        }
        return 0;
    }

  /** Get number of pmi data objects sent.
   **/
  public int getNumPmiSent()
  {
    QueuedProducer qp = (QueuedProducer) getProducer(AA_PMI_QUEUE_TYPE);
    if (qp != null) {
      return qp.getNumSent();
    }
    return 0;
  }

  /** Get number of pmi stat objects dumped.
   **/
  public int getNumPmiDumped()
  {
    QueuedProducer qp = (QueuedProducer) getProducer(AA_PMI_QUEUE_TYPE);
    if (qp != null) {
      return qp.getNumDumped();
    }
    return 0;
  }

    /* ***************************************************************
     * TRACE RECORDS
     ***************************************************************** */

    /**
     * Sends a trace record to the AA for storage.
     **/
    public void sendTraceRecordToAA(TraceRecord msgTrace) {
        cLog.debugMessage("AaGateway.sendTraceRecordToAA() -- Sending " +
                            "TraceRecord Enter");


        try {
            cLog.debugMessage("AaGateway.sendTraceRecordToAA() -- " +
                                 " Enqueuing Trace record.");
            // The request producer is recreated lazily here if construction failed or finalize has
            // run. A null trace is skipped without logging.
            if (mRequestProducer == null) {
                mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);
            }

            if ((mRequestProducer != null) && (msgTrace != null)) {
                mRequestProducer.enqueue(msgTrace);
            }

        } catch (ArchiveAgentExceptionCommunication aaExc) {
            cLog.error("ERROR", aaExc);
            cLog.debugMessage("AaGateway.sendTraceRecordToAA() -- Unable" +
                                " to enqueue record; Received " +
                                "ArchiveAgentException " + aaExc + 
                                " ; attempting to recover");
        } catch (Exception excep) {
            cLog.error("ERROR", excep);
            cLog.debugMessage("AaGateway.sendTraceRecordToAA() -- Unable" +
                                " to send record to AA; Received Exception " +
                                excep + " ; attempting to recover");
        }

        cLog.debugMessage("AaGateway.sendTraceRecordToAA() -- Sending " +
                            "TraceRecord exit");

        return;
    }

    /* ***************************************************************
     * REQUEST RECORDS
     ***************************************************************** */

    private boolean isTopRequestJDBC(ArrayList methodList)
    {
      // Request types 5 and 21 make sendRequestToAA discard the trace. An empty list or a wrong
      // first entry is swallowed and counts as false.
      try {
        RequestLevelRecord reqStart = (RequestLevelRecord) methodList.get(0);
        if(reqStart.getRequestType() == 5 ||
           reqStart.getRequestType() == 21)
          return true;
      }catch(Exception e) {}

      return false;
    }

    /**
     * Get Modulus Level
     */
    private int getMODLevel(ArrayList methodList)
    {
      // An empty list or a first entry that is not a RequestLevelRecord falls back to level 0, so
      // the level-0 sampling rate applies.
      try {
        RequestLevelRecord reqStart = (RequestLevelRecord) methodList.get(0);
        return reqStart.getModLevel();
      } catch(Exception e) {
        cLog.warn("WARN", "Unable to figure out the Mod Level. So using default Sampling Rate");
      }

      return 0;
    }
    
    public boolean checkForSampling(ArrayList methodList)
    {
      boolean clearedSampling = false;
	
      double randomNumber = getRandom();
      int modLevel = getMODLevel(methodList);
      
      // The sample rate acts as a probability against a draw in [0,1). A rate of 0.25 passes about
      // one request in four, and a rate of 1.0 or more always passes. Because the test is <=, a
      // rate of 0 still passes on a draw of exactly 0.0.
      if (randomNumber <= getSampleRate(modLevel)) {
            clearedSampling = true;
      }

      if(cLog.isDebugEnabled())
      {
        cLog.debugMessage("AaGateway.checkForSampling() -- " +
                            "checking Sampling");
        cLog.debugMessage("AaGateway.checkForSampling() -- " +
                            "Random = " + randomNumber + " sample rate is " +
                            getSampleRate(modLevel));
      }

      return clearedSampling;
    }
    
    public void sendAsyncRequestToAA( String octigateId,
                                        String msgId, RequestLevelRecord startRLR,
                                        boolean clearedSampling,
                                        ArrayList msgTrace,
                                        double SampleRate, 
                                        boolean insertGPS
                                        ) {
         try {
             RequestRecord request = createAsyncRequestRecord(msgId, startRLR, clearedSampling, msgTrace, SampleRate);
             request.insertGPS(insertGPS);

             cLog.info("INFO", 
                                    "AaGateway.sendAsyncRequestToAA() -- " +
                                    "Within SampleRate" +
                                    " -- Enqueuing record.");
             if (mRequestProducer == null) {
                 mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);
             }

             if ((mRequestProducer != null) && (request != null)) {
                 mRequestProducer.enqueue(request);
             }

         } catch (ArchiveAgentExceptionCommunication aaExc) {
             cLog.error("ERROR", aaExc);
             cLog.debugMessage("AaGateway.sendAsyncRequestToAA() -- Unable" +
                                 " to enqueue record; Received " +
                                 "ArchiveAgentException " + aaExc + 
                                 " ; attempting to recover");
         } catch (Exception excep) {
             cLog.error("ERROR", excep);
             cLog.debugMessage("AaGateway.sendAsyncRequestToAA() -- Unable" +
                                 " to send record to AA; Received Exception " +
                                 excep + " ; attempting to recover");
         }
    }

    public void sendAsyncEventsToAA( ArrayList msgTrace) {
         try {
             RequestRecord request = new RequestRecord();
             // Event lists are sent as request type 41 without a sampling check, and the list is
             // passed as given.
             request.setRequestType(41);
             request.setMethodList(msgTrace);

             cLog.debugMessage("AaGateway.sendAsyncEventsToAA() -- Enqueuing record.");
             if (mRequestProducer == null) {
                 mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);
             }

             if ((mRequestProducer != null) && (request != null)) {
                 mRequestProducer.enqueue(request);
             }

         } catch (ArchiveAgentExceptionCommunication aaExc) {
             cLog.error("ERROR", aaExc);
             cLog.debugMessage("AaGateway.sendAsyncRequestToAA() -- Unable" +
                                 " to enqueue record; Received " +
                                 "ArchiveAgentException " + aaExc + 
                                 " ; attempting to recover");
         } catch (Exception excep) {
             cLog.error("ERROR", excep);
             cLog.debugMessage("AaGateway.sendAsyncRequestToAA() -- Unable" +
                                 " to send record to AA; Received Exception " +
                                 excep + " ; attempting to recover");
         }
    }
     
    /**
     * Sends a message trace to the AA for storage.
     */
    public void sendRequestToAA(ArrayList methodList) {
      // The trace is sent only if it wins the random draw; GPS sampling is passed as false.
      if(checkForSampling(methodList)) 
        sendRequestToAA(methodList, true, false);
    }

    public void sendRequestToAA(ArrayList methodList, boolean clearedSampling, boolean gpsSampled) {
      
      // A request is archived if either the random sample or the GPS sample selected it; the two
      // flags are recorded separately on the record.
      if(!clearedSampling && !gpsSampled){
          cLog.debug("DEBUG", "Not Archiving the rlr");
          return;
      }
      
      if(isTopRequestJDBC(methodList))
        return;
        
        // Any failure while building the record, such as an empty list or a mistyped entry, is
        // logged and the trace is dropped; callers never see the exception.
        try 
        {
            RequestRecord request = createRequestRecord(mWasName.getOctigateId(), methodList, clearedSampling);
            request.insertGPS(gpsSampled);

            cLog.debugMessage("AaGateway.sendRequestToAA() -- " +
                                 "Within SampleRate" +
                                 " -- Enqueuing record.");
            if (mRequestProducer == null) {
                mRequestProducer = createProducer(AA_REQUEST_QUEUE_TYPE);
            }

            if ((mRequestProducer != null) && (request != null)) {
                mRequestProducer.enqueue(request);
            }

        } catch (ArchiveAgentExceptionCommunication aaExc) {
            cLog.error("ERROR", aaExc);
            cLog.debugMessage("AaGateway.sendRequestToAA() -- Unable" +
                                " to enqueue record; Received " +
                                "ArchiveAgentException " + aaExc + 
                                " ; attempting to recover");
        } catch (Exception excep) {
            cLog.error("ERROR", excep);
            cLog.debugMessage("AaGateway.sendRequestToAA() -- Unable" +
                                " to send record to AA; Received Exception " +
                                excep + " ; attempting to recover");
        }

        cLog.debugMessage("AaGateway.sendRequestToAA() -- Sending " +
                            "RequestRecord exit");

        return;

    }

    private RequestRecord createRequestRecord(String octigateID, ArrayList methodList, boolean clearedSampling) {

        // The first and the last entry must both be RequestLevelRecords; otherwise the cast fails
        // and the caller logs and drops the trace. With a one-element list, start and end are the
        // same record, so resident and CPU time are 0.
        RequestLevelRecord reqStart =
            (RequestLevelRecord) methodList.get(0);

        RequestLevelRecord reqEnd = 
            (RequestLevelRecord) methodList.get(methodList.size() - 1);

        // get resident latency values from the request level records
        long residentTime = reqEnd.getWallClockInMicroSecond() -
                            reqStart.getWallClockInMicroSecond();
        
        // cpu time accumulated between the start and end records
        long accumulatedCpuTime = (reqEnd.getCpuClock() - reqStart.getCpuClock());
        
        RequestRecord record = new RequestRecord();
        record.setProbeId(octigateID);

        // Only the text after the first dot is appended. For example, ID "abc.2" with admin "adm"
        // and app "srv" gives "adm:srv.2". Without a dot the result is "adm:srv".
        int index = octigateID.indexOf(".");
        String serverName;
        if (index != -1) {
           serverName = mWasName.getAdminServerName() + ":" + mWasName.getAppServerName() +
                                    "." + octigateID.substring(index + 1);
        } else {
            serverName = mWasName.getAdminServerName() + ":" +
                    mWasName.getAppServerName();
        }
        record.setServerName(serverName);

        // the record's ThreadID datum is a String
        record.setThreadID(reqStart.getThreadID() + "");

        // request type and timing come from the request level records
        record.setRequestType(reqStart.getRequestType());
        record.setStartTime(reqStart.getWallClockInMicroSecond());
        record.setResidentTime(residentTime);
        record.setAccumulatedCpuTime(accumulatedCpuTime);
        // CPU clock values are divided by 1000 before being subtracted from the wall-clock
        // microseconds. For example, resident 5000 and CPU 3,000,000 give idle 2000.
        record.setIdleTime(residentTime-(accumulatedCpuTime/1000));
        record.setUrl(reqStart.getURL());
        record.setRequestName(reqStart.getRequestName());
        record.setApplicationName(reqStart.getApplicationName());

        record.setStartTime(reqStart.getWallClockInMicroSecond());
        record.setEndTime(reqEnd.getWallClockInMicroSecond());
        
        // wrapping related stuff now copied down from message record level
        record.setMethodTraceWrapped(reqStart.isMethodTraceWrapped());
        record.setMethodTraceCorrupted(reqStart.isMethodTraceCorrupted());
        record.setMonitorLevel(reqStart.getModLevel());
            
        // probability at which we take a sample
        record.setMultiplier(getSampleRate(reqStart.getModLevel()));
            
        // set multiserver informatiom
        record.setMultiServerRequestType(reqStart.getMultiServerRequestType());
        record.setMultiServer(reqStart.isMultiServerRequest());

        //set value to indicate that request was selected by sampling
        record.requestSampled(clearedSampling);

        // if wrapped just want enter and exit data
        if (reqStart.isMethodTraceWrapped())
        {
          // A wrapped trace keeps only its first and last entries; for a one-element list, both
          // slots hold the same object.
          ArrayList reqlist = new ArrayList();
          reqlist.add(methodList.get(0));
          reqlist.add(methodList.get(methodList.size()-1));
          record.setMethodList(reqlist);
        }
        else 
        {
            // method list should not contain request level records
            // if the probe was switching levels; do a sanity check
            sanityCheckForRequest(methodList);

            record.setMethodList(methodList);
        }

        return record;
    }

    public RequestRecord createAsyncRequestRecord( String msgId, RequestLevelRecord startRLR,
    	                                           boolean clearedSampling, ArrayList msgTrace,
    	                                           double SampleRate) {
        RequestRecord record = new RequestRecord();
        record.setProbeId(startRLR.getOctigateID());
        // For async requests the message ID fills the thread ID field.
        record.setThreadID(startRLR.getMessageId());
        record.setRequestType(startRLR.getRequestType());
        
        // wrapping related stuff now copied down from message record level
        record.setMethodTraceWrapped(startRLR.isMethodTraceWrapped());
        record.setMethodTraceCorrupted(startRLR.isMethodTraceCorrupted());
             
        record.setUserName(startRLR.getUserName());

        // set multiserver informatiom
        record.setMultiServer(startRLR.isMultiServerRequest());
        record.setMonitorLevel(startRLR.getModLevel());
            
        // probability at which we take a sample
        record.setMultiplier(SampleRate);
            
        // set multiserver informatiom
        record.setMultiServerRequestType(startRLR.getMultiServerRequestType());
        
        //async events
        record.setThreadType(startRLR.getThreadType());
       
        //set value to indicate that request was selected by sampling
        record.requestSampled(clearedSampling);

        // method list created from probe events
        record.setMethodList(msgTrace);

        return record;
    }

    // utility function
    // checks for reqStart records having level that is not set to 3
    private boolean probeSwitchedLevels(ArrayList methodList) {

      boolean hasRequestRecords = false;
      Object obj = null;
      boolean hasMethods = false;

      int size = methodList.size();

      for(int i=0; i < size; i++)
      {
        obj = methodList.get(i);
        if(obj instanceof RequestLevelRecord)
        {
          if( ((RequestLevelRecord)obj).getModLevel() != psConstants.L3 )
            hasRequestRecords = true;
        }
        else if(obj instanceof MethodRecord)
          hasMethods = true;
      }

      if (hasRequestRecords && hasMethods)
        return true;

      return false;
      
    }

    // utility function to take care of orphan RequestLevelRecords
    private void sanityCheckForRequest(ArrayList methodList) {

      RequestLevelRecord rlr = (RequestLevelRecord)methodList.get(0);
      Object obj = null;
      boolean L1 = false;
      MethodRecord mr = null;

      boolean probeSwitchedLevels = rlr.getProbeSwitchedLevels();

      // if probe did not switch modulation levels there is nothing to clean up
      if (!probeSwitchedLevels)
        return;

      Iterator iter = methodList.iterator();

      while(iter.hasNext())
      {
        obj = iter.next();
        
        if(obj instanceof RequestLevelRecord)
        {
          rlr = (RequestLevelRecord) obj;

          // keep level 1 records, request types 9 and 10, and records at stack depth 1
          if( rlr.getModLevel() != psConstants.L1 
	    && !( (rlr.getRequestType() == 9)
	      || (rlr.getRequestType() == 10))
	    && rlr.getStackDepth() != 1)

	    iter.remove();

        }
        else if(obj instanceof MethodRecord)
        {
          iter.remove();
        }        
      }
    }

  /**
   * Sends pmi stat data to the PMI Record Gathering Thread for storage.
   **/
  public void sendPmiData(PmiStatRecord pmiStat)
  {
    cLog.debugMessage("AaGateway.sendPmiData() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer == null)
	initializePmiProducer();
      if(mPmiProducer != null)
        mPmiProducer.enqueue(pmiStat);
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendPmiData() --exit ");
  }

  
  public void sendMQISRData(MQISRStat mqiStat)
  {
    cLog.debugMessage("AaGateway.sendMQISRData() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer == null)
	initializePmiProducer();
      if(mPmiProducer != null)
        mPmiProducer.enqueue(mqiStat);
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendMQISRData() --exit ");
  }
  
  public void sendPortalRequestStats(PortalRequestSummary portalStat)
  {
    cLog.debugMessage("AaGateway.sendPortalRequestStats() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer != null) {
        mPmiProducer.enqueue(portalStat);
      }
      else {
        // After recreating the producer, the stat is still enqueued here.
        initializePmiProducer();
        if(mPmiProducer != null)
          mPmiProducer.enqueue(portalStat);
      }
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendPortalRequestStats() --exit ");
  }
  
  public void sendWbiRequestStats(WbiRequestSummary wbiStat)
  {
    cLog.debugMessage("AaGateway.sendWbiRequestStats() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer == null)
	initializePmiProducer();
      if(mPmiProducer != null)
        mPmiProducer.enqueue(wbiStat);
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendWbiRequestStats() --exit ");
  }

   public void sendCTGSRData(CTGSRStat ctgStat)
  {
    cLog.debugMessage("AaGateway.sendCTGSRData() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer == null)
	initializePmiProducer();
      if(mPmiProducer != null)
        mPmiProducer.enqueue(ctgStat);
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendCTGSRData() --exit ");
  }

  /**
   * Method to handle repeated warnings. Used when we send the first
   * warnings then silence subsequent warnings because we have lots of
   * threads potentially creating the same problem.
   */
 public void warnModulo(String warnStr)
 {
   // The first 40 calls log (mCnt 0 to 39), then every 40th call logs (mCnt 40, 80, ...). At
   // Short.MAX_VALUE the count goes back to 40, so the next call logs again.
   if(mCnt < WARN_COUNT || mCnt % WARN_COUNT == 0)
   {
     cLog.warn("WARN", warnStr);
   }
   mCnt = (mCnt == Short.MAX_VALUE) ? WARN_COUNT : (short) (mCnt + 1);
 }

  /**
   * Methods for tracking which "creator" is active in the engine
   */
  public void setCreatorID(int id) {
    creatorID = id;
  }

  public int getCreatorID() {
    return creatorID;
  }
    
  /* ***********************************************************************
   * Methods for use in a Pool
   **************************************************************************/
  
  public static synchronized AaGateway createInstanceForServer(WasName wasName,int creatorID){
    
    // One gateway is shared per octigate ID. A null ID returns null. The gateway's constructor
    // swallows its own errors, so a stored gateway may hold null producers until a send method
    // recreates them.
    String key = wasName.getOctigateId();
    
    if(key != null){
        
      AaGateway gateway = null;
            
      gateway = (AaGateway)cAaGatewayRepository.get(key);
            
      if(gateway == null){
                
              gateway = new AaGateway(wasName);
                
                cAaGatewayRepository.put(key,gateway);
        }
      // a gateway made from the same string as a complex name has no WasName until a probe takes it
      else if(gateway.mWasName == null)
        gateway.mWasName = wasName;
            
      gateway.setCreatorID(creatorID);
            
      return gateway;
    }
        
    return null;
    }

    public static synchronized AaGateway createInstanceForServer(String complexName,int creatorID){

    // Keyed by the complex name alone, in the same map as octigate IDs, so an equal string maps to
    // the same gateway. A null name returns null.
    String key = complexName;

    if(key != null){

      AaGateway gateway = null;

      gateway = (AaGateway)cAaGatewayRepository.get(key);

      if(gateway == null){

              gateway = new AaGateway(complexName);

              cAaGatewayRepository.put(key,gateway);
        }

      gateway.setCreatorID(creatorID);

      return gateway;
    }

    return null;
    }
    
    public static synchronized void releaseInstanceForServer(WasName wasName,int creatorID){
        
      String key = wasName.getOctigateId();
        
      AaGateway finished = null;
        
      finished = (AaGateway)cAaGatewayRepository.get(key);
        
      // Only the creator ID stored last can release the gateway, because createInstanceForServer
      // overwrites it on every call. If creators 1 and then 2 obtain the same key, a release by
      // creator 1 does nothing.
      if(finished != null && finished.getCreatorID() == creatorID){
            
        cAaGatewayRepository.remove(key);
            
        // finalize closes only the request producer. The static PMI producer is shared by all
        // gateways and stays open. Because finalize nulls the field, a later call from the garbage
        // collector is a no-op.
        finished.finalize();
            
      }
    }

    public static synchronized void releaseInstanceForServer(String complexName, int creatorID){

        String key = complexName;

        AaGateway finished = null;

        finished = (AaGateway)cAaGatewayRepository.get(key);

        if(finished != null && finished.getCreatorID() == creatorID){

            cAaGatewayRepository.remove(key);

        finished.finalize();

        }
    }
  
    public void sendPortalAuthAc(PortalAuthAcRecord pPortalAuthAcRecord)
  {
    cLog.debugMessage("AaGateway.sendPortalAuthAc() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer == null)
	initializePmiProducer();
      if(mPmiProducer != null)
        mPmiProducer.enqueue(pPortalAuthAcRecord);
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendPortalAuthAc() --exit ");
  }

  public void sendPortalCredentialVault(PortalCredentialVaultRecord pPortalCredentialVaultRecord)
  { 
    cLog.debugMessage("AaGateway.sendPortalCredentialVaultRecord() --enter ");
    try
    {
      /* make sure the producer for PMI data is still extant;
       * if not, recreate
       */
      if(mPmiProducer == null)
	initializePmiProducer();
      if(mPmiProducer != null)
        mPmiProducer.enqueue(pPortalCredentialVaultRecord);
    }
    catch(ArchiveAgentExceptionCommunication aaExc)
    {
      cLog.error("ERROR", aaExc);
    }
    cLog.debugMessage("AaGateway.sendPortalCredentialVaultRecord() --exit ");
  }

  public void sendPortalContentAccess(PortalContentAccessRecord pPortalContentAccessRecord)
  {
      cLog.debugMessage("AaGateway.sendPortalContentAccess() --enter ");
        try
        {
          /* make sure the producer for PMI data is still extant;
           * if not, recreate
           */
          if(mPmiProducer == null)
            initializePmiProducer();
          if(mPmiProducer != null)
            mPmiProducer.enqueue(pPortalContentAccessRecord);
        }
        catch(ArchiveAgentExceptionCommunication aaExc)
        {
            cLog.error("ERROR", aaExc);
        }
        cLog.debugMessage("AaGateway.sendPortalContentAccess() --exit ");
    }
}
