/*
 * Reports how much of a thread pool is in use. The formula depends on whether the ExecuteQueue is
 * the ws40 or the ws50 subtype, or another one.
 */
package com.welnomex.publish;

import com.welnomex.command.monitoring.ExecuteQueue;
import com.welnomex.common.log.Log;

public class ThreadPoolAdaptor {

  static Log cLog = new Log(ThreadPoolAdaptor.class);	
  private ExecuteQueue mExecQueue;


  public ThreadPoolAdaptor(ExecuteQueue tp){
    mExecQueue = tp;
  }

  /**
   * For ws40 and ws50 the result is (total + idle) / max pool size * 100: total 6, idle 4 and max
   * 20 give 50.0. For any other queue it is total / (total + idle) * 100: 6 and 4 give 60.0. A
   * zero divisor leaves 0.0.
   */
  public double getPercentMaxUsed(){
    double pctUsed = 0.0;
    int poolTotal = 0;
    int maxTotal = 0;
    if (mExecQueue instanceof com.welnomex.ws40.monitoring.ExecuteQueue){
      com.welnomex.ws40.monitoring.ExecuteQueue wseq = (com.welnomex.ws40.monitoring.ExecuteQueue)mExecQueue;
      maxTotal = wseq.getMaxPoolSize();
       poolTotal = mExecQueue.getThreadTotalCount() + mExecQueue.getThreadIdleCount();
       if (maxTotal != 0)
        pctUsed = ((double)poolTotal/(double)maxTotal) * 100.0;
        
      if( cLog.isDebugEnabled())
        cLog.debugMessage("WAS40  QUEUE " + wseq.getName() + "-- pctUsed = " + pctUsed + " pooltotal = " + poolTotal + "  --- max pool size = " + wseq.getMaxPoolSize());
    
    } else if (mExecQueue instanceof com.welnomex.ws50.monitoring.ExecuteQueue){
      com.welnomex.ws50.monitoring.ExecuteQueue wseq = (com.welnomex.ws50.monitoring.ExecuteQueue)mExecQueue;
      maxTotal = wseq.getMaxPoolSize();
      poolTotal = mExecQueue.getThreadTotalCount() + mExecQueue.getThreadIdleCount();
      if (maxTotal != 0)
        pctUsed = ((double)poolTotal/(double)maxTotal) * 100.0;
        
      if( cLog.isDebugEnabled())
        cLog.debugMessage("WAS50 -- pctUsed = " + pctUsed + " Pool Total=  " + poolTotal + " Max total = " + maxTotal);
    
    } else {
      poolTotal = mExecQueue.getThreadTotalCount() + mExecQueue.getThreadIdleCount();
      if (poolTotal != 0)
         pctUsed = ((double)mExecQueue.getThreadTotalCount()/(double)poolTotal) * 100.0;
     
      if( cLog.isDebugEnabled())
          cLog.debugMessage("OTHER -- pctMaxNow = " + pctUsed + " pool total = " + poolTotal);
   
    }
    
    return pctUsed;

  }
  
  /**
   * Returns 0 for a null queue and the configured maximum for ws40 and ws50. Any other queue has
   * no maximum here, so total plus idle threads is returned.
   */
  public int getMaxPool(){
    
    if (mExecQueue == null)
      return 0;
      
    int maxTotal = 0;
    if (mExecQueue instanceof com.welnomex.ws40.monitoring.ExecuteQueue){
      com.welnomex.ws40.monitoring.ExecuteQueue wseq = (com.welnomex.ws40.monitoring.ExecuteQueue)mExecQueue;
       maxTotal = wseq.getMaxPoolSize();
    } else if (mExecQueue instanceof com.welnomex.ws50.monitoring.ExecuteQueue){
      com.welnomex.ws50.monitoring.ExecuteQueue wseq = (com.welnomex.ws50.monitoring.ExecuteQueue)mExecQueue;
       maxTotal = wseq.getMaxPoolSize();
    } else {
      maxTotal = mExecQueue.getThreadTotalCount() + mExecQueue.getThreadIdleCount();
    }
    
    return maxTotal;
         
  }
  
}
