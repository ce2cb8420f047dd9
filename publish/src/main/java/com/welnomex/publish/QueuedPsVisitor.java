/*
 * Puts incoming monitoring events on a queue so a separate thread can pass them to a delegate
 * visitor. Most handle methods log and enqueue their argument. The DequeueThread, started in the
 * constructor, takes objects off the same queue and calls the delegate method that matches each
 * object's runtime type. Request errors are marked with enter/exit value 3 before they are queued,
 * and the thread uses that value to route them. An ExitEvent ends the thread's loop after it is
 * passed on.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.model.CTGSRStat;
import com.welnomex.model.MQISRStat;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.PortalAuthAcRecord;
import com.welnomex.model.PortalContentAccessRecord;
import com.welnomex.model.PortalCredentialVaultRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.TraceRecord;

public class QueuedPsVisitor implements IPsVisitor {
  private static final String COPYRIGHT = "(c) 2002 Example Software Inc.\nAll Rights Reserved\n";
  private static Log cLog = 
    new Log(QueuedPsVisitor.class);
    
  private IQueue mQueue;
  private IPsVisitor mDelegVisitor;
  private DequeueThread mDequeueThread;
  /**
   * Read from Configurator once at construction and only returned by getMaxQueueLength here.
   */
  private int mMaxQueueLength;
  private int mNumDumped = 0;
  private short mCnt = 0;
  
  /**
   * With 100, the first 100 warnings are all logged, and after that only every 100th.
   */
  final static short WARN_COUNT  = 100;
  
  /**
   * The consumer thread is started before the configured length is read, so it may already be
   * taking objects off the queue when the constructor returns.
   */
  public QueuedPsVisitor(IQueue queue, IPsVisitor visitor) {
    mQueue = queue;
    mDelegVisitor = visitor;
    mDequeueThread = new DequeueThread(this, queue, visitor);
    mDequeueThread.start();
    mMaxQueueLength = Configurator.getInstance().getPropertyInt(Configurator.DATA_SOURCE_QUEUE_MAX_LENGTH_PROP, Configurator.DATA_SOURCE_QUEUE_MAX_LENGTH_DEFAULT);
  }
  
  /**
   * Stops the consumer thread and drops the references; stopThread also finalizes a
   * StandardPsVisitor delegate.
   */
  public void finalize() {
    mDequeueThread.stopThread();
    mQueue = null;
    mDelegVisitor = null;
    mDequeueThread = null;
  }
  public IQueue getQueue(){
    return mQueue;
  }
  
  public IPsVisitor getDelegVisitor(){
    return mDelegVisitor;
  }

  /**
   * Sets the thread's stop flag and interrupts it. An InterruptedException from dequeue is caught
   * in the loop, which then sees the flag and exits.
   */
  public void stop(){
    mDequeueThread.stopThread();
  }
  
  public void handleHeaderInfo(WasName wasName){
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling HeaderInfo ");
    mQueue.enqueue(wasName);    
  }
  
  public void handleClassLoadEvent (MethodDetail methodDetail) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling Class Load Event for method "+ methodDetail.getMethodID());   
    mQueue.enqueue(methodDetail);
  }
  
  public void handleClassUnLoadEvent (ClassUnLoadRecord record) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling Class Un Load Event ");   
    mQueue.enqueue(record);
  }
  
  public void handleAsyncMessageEvent(AsyncMessageEvent messageEvent){
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" AsyncMessageEvent ");
    mQueue.enqueue(messageEvent);
  }
  
  public void handleMethodLevelRecordEvent (MethodRecord methodRecord) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling MethodLevelRecord ");
    mQueue.enqueue(methodRecord);
  }
  
  public void handleGCRecord (GCRecord gcRecord) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling GCRecord ");
    mQueue.enqueue(gcRecord);
  }
  
  public void handleRequestLevelRecordEvent(RequestLevelRecord requestRecord) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling RequestLevelRecord ");   
    mQueue.enqueue(requestRecord);   
  }
  
  public void handleRequestErrorEvent(RequestLevelRecord requestRecord) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling RequestLevelRecord ");   
    // Value 3 marks this record as an error. It shares its class with ordinary request records,
    // and the dequeue thread tests this value to call handleRequestErrorEvent. The caller's record
    // object is changed.
    requestRecord.setEnterExit((short) 3);
    mQueue.enqueue(requestRecord);   
  }
  
  public void handleTraceRecordEvent(TraceRecord traceRecord) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling TraceRecord ");   
    mQueue.enqueue(traceRecord);  
  }
  
  public void handleDroppedRecordEvent(DroppedRecord record) {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling DroppedRecord ");   
    mQueue.enqueue(record);  
  }
  
  /**
   * Final and empty, so nothing is queued for these records.
   */
  public final void handlePSDroppedRecordEvent(PSDroppedRecord record) {
    // not required in QueuedPsVisitor
  }
  
  public void handleSamplingRateEvent(ProbeSamplingRate samplingRate){
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling SamplingRateEvent ");
    mQueue.enqueue(samplingRate);
  }

  public void handleMQISRStat(MQISRStat mqiStat){
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling MQISRStat ");
    mQueue.enqueue(mqiStat);
  }
  
  public void handleCTGSRStat(CTGSRStat ctgStat){
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling CTGSRStat ");
    mQueue.enqueue(ctgStat);
  }

  public void handleRestartEvent(){
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling RestartEvent ");
    // The new object carries no data: its type alone makes the thread call handleRestartEvent on
    // the delegate.
    mQueue.enqueue(new RestartEvent());
  }
 public void handleExitEvent() {
    if (cLog.isDebugEnabled()) 
      cLog.debugMessage(" Handling ExitEvent ");
    // ExitEvent is queued before the queue is removed from PSQueueManager. The thread keeps its
    // own reference to the queue, so it still reaches the ExitEvent after the objects queued
    // before it.
    mQueue.enqueue(new ExitEvent());    
    PSQueueManager.getInstance().removeQueue(mQueue);
  }
  
  public int getMaxQueueLength(){
    return mMaxQueueLength;
  }
  public int getNumDumped() {
    return mNumDumped;
  }
  public void warnBuffer(){
    // Throttled through warnModulo, so a full buffer does not log on every call.
    warnModulo("DATA_SOURCE_QUEUE_BUFFER_EXCEEDED");
  }
 /** Provided for implementing "com.welnomex.publish.IPsVisitor". */
  public int getID() {return -1;}
  public void cleanUp() {}
  
  /**
   * A warning is logged only while the count is below WARN_COUNT or is a multiple of it. The count
   * advances on every call and goes back to WARN_COUNT at Short.MAX_VALUE.
   */
  public void warnModulo(String warnStr){
    // Example: counts 0 to 99 log, 100 logs, 101 to 199 do not, 200 logs.
    if (mCnt < WARN_COUNT || (mCnt % WARN_COUNT == 0)){
		cLog.warn("WARN",warnStr);
    }
    // Resetting to WARN_COUNT rather than 0 avoids a new burst of 100 warnings after the wrap.
    // 32767 becomes 100, which logs on the next call.
    mCnt = (mCnt == Short.MAX_VALUE) ? WARN_COUNT : (short) (mCnt + 1);
  }
  
  public void handlePortalAuthAc(PortalAuthAcRecord authAcRecord) {
     if (cLog.isDebugEnabled())
          cLog.debugMessage(" Handling PortalAuthAc ");
          mQueue.enqueue(authAcRecord);
  }

  public void handlePortalCredentialVault(PortalCredentialVaultRecord credentialVaultRecord){
    if (cLog.isDebugEnabled())
      cLog.debugMessage(" Handling CredentialVault ");
      mQueue.enqueue(credentialVaultRecord);
  }
  
  public void handlePortalContentAccess(PortalContentAccessRecord contentAccessRecord){
    if (cLog.isDebugEnabled())
      cLog.debugMessage(" Handling PortalContentAccess ");
      mQueue.enqueue(contentAccessRecord);
  }
  
  
  /**
   * Single consumer of the queue. It owns the delegate reference until an ExitEvent or stopThread.
   */
  static class DequeueThread extends Thread {
    IQueue mQueue;
    IPsVisitor mVisitor;
    /**
     * Volatile so that a stop flag set by another thread is seen by the loop.
     */
    volatile boolean mFinished;
    private final QueuedPsVisitor owner;
    
    DequeueThread(QueuedPsVisitor owner, IQueue queue, IPsVisitor visitor ) {
      this.owner = owner;
      mFinished = false;
      mQueue = queue;
      mVisitor = visitor;
      
    }

   public void run () {
     setName("DequeueThread:: Unknown probe " + mVisitor.toString());
     while (!mFinished) {
        try {
          Object obj = mQueue.dequeue();
          if (cLog.isDebugEnabled()) 
            cLog.debugMessage("Dequeueing Object "+ obj.getClass().getName());
          // The first instanceof test that matches wins. Reordering the branches matters only if
          // some record type extends another.
          if (obj instanceof MethodRecord){
            if (mVisitor != null)  
              mVisitor.handleMethodLevelRecordEvent((MethodRecord)obj);
          }else if (obj instanceof AsyncMessageEvent){
              if (mVisitor != null) 
                mVisitor.handleAsyncMessageEvent((AsyncMessageEvent)obj);
          }else if (obj instanceof RequestLevelRecord){
             if (mVisitor != null) {
                RequestLevelRecord rlr = (RequestLevelRecord)obj;
                // 3 is the error marker set by handleRequestErrorEvent on the producer side.
                if(rlr.getEnterExit()==3){
                  mVisitor.handleRequestErrorEvent((RequestLevelRecord)obj);
                }else{
                  mVisitor.handleRequestLevelRecordEvent((RequestLevelRecord)obj);
                } 
              }  
          }else if (obj instanceof MethodDetail){
            if (mVisitor != null) 
              mVisitor.handleClassLoadEvent ((MethodDetail)obj);
          }else if (obj instanceof GCRecord){
              if (mVisitor != null) 
                 mVisitor.handleGCRecord ((GCRecord)obj);
          }else if (obj instanceof ClassUnLoadRecord){
              if (mVisitor != null) 
                 mVisitor.handleClassUnLoadEvent ((ClassUnLoadRecord)obj);
          }else if (obj instanceof TraceRecord){
              if (mVisitor != null) 
                mVisitor.handleTraceRecordEvent((TraceRecord)obj);
          }else if (obj instanceof DroppedRecord){
              if (mVisitor != null) 
                mVisitor.handleDroppedRecordEvent((DroppedRecord)obj);
          }else if (obj instanceof PSDroppedRecord){
              if (mVisitor != null) 
                mVisitor.handlePSDroppedRecordEvent((PSDroppedRecord)obj);
          }else if (obj instanceof WasName){
              if (mVisitor != null){ 
                mVisitor.handleHeaderInfo ((WasName )obj);
                // Only a StandardPsVisitor exposes a server name, so other delegates keep the
                // first thread name.
                if(mVisitor instanceof StandardPsVisitor)
                  setName("DequeueThread::Probe " + ((StandardPsVisitor)mVisitor).getServerName());
              }
          }else if (obj instanceof MQISRStat){
              if (mVisitor != null)
                mVisitor.handleMQISRStat ((MQISRStat)obj);
          }else if (obj instanceof CTGSRStat){
              if (mVisitor != null)
                mVisitor.handleCTGSRStat ((CTGSRStat)obj);
          }else if (obj instanceof ProbeSamplingRate){
              if (mVisitor != null) 
                mVisitor.handleSamplingRateEvent((ProbeSamplingRate)obj);
          }else if (obj instanceof RestartEvent){
              if (mVisitor != null) 
                mVisitor.handleRestartEvent();
          }else if (obj instanceof PortalAuthAcRecord){
              if (mVisitor != null)
                 mVisitor.handlePortalAuthAc((PortalAuthAcRecord)obj);
          }else if (obj instanceof PortalCredentialVaultRecord){
              if (mVisitor != null)
                  mVisitor.handlePortalCredentialVault((PortalCredentialVaultRecord)obj);
          }else if ( obj instanceof PortalContentAccessRecord ){
              if (mVisitor != null)
                mVisitor.handlePortalContentAccess((PortalContentAccessRecord)obj);
          }else if (obj instanceof ExitEvent){
              if (mVisitor != null) 
                mVisitor.handleExitEvent();
        	  // After the exit is passed on, the loop ends and the delegate is dropped. Objects
        	  // queued after the ExitEvent are never dispatched.
        	  mFinished = true;
        	  mVisitor = null;
          }else{
        	  // Objects of other types are logged and skipped; the loop carries on with the next
        	  // one.
        	  cLog.warn("WARN", "Unknown Object on QueuedVisitor Queue of type " + obj.getClass());
          }
          
        } catch (InterruptedException ie ){
            // this is ok
        } catch (Throwable th){
        	// Catching Throwable keeps one failing object from killing the thread. The error is
        	// logged and the loop moves to the next object.
        	cLog.error("ERROR", th);
        }
     }
   }

   /**
    * Besides the flag and the interrupt, finalizes the delegate directly when it is a
    * StandardPsVisitor that an ExitEvent has not already dropped.
    */
   public void stopThread(){
      mFinished = true;
      interrupt();
      if(mVisitor != null && mVisitor instanceof StandardPsVisitor){
      	 ((StandardPsVisitor)mVisitor).finalize();
      }
   }
  
  }
}
