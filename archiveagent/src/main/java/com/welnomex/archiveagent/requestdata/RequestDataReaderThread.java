/*
 * Pulls records from the in-process "method" queue on a background thread and routes them into a
 * shared RequestDataBuffer, checking call-stack request records before they are buffered. The run
 * loop gets a Consumer from the server's archive agent service and dequeues one object at a time.
 * Request types 40 and 41 go to the two IMS entry points, other request records pass through
 * validRequestRecord to putData, and trace records go to handleTraceRecord. A failed consumer
 * lookup, an empty dequeue and an end-of-data signal all back off by the configured reader sleep
 * time. When data trimming is enabled, the constructor also schedules a periodic IMS thread
 * cleanup task, which shutdown cancels before interrupting the thread.
 */
package com.welnomex.archiveagent.requestdata;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;
import com.welnomex.archiveagent.ArchiveAgentExceptionEOF;
import com.welnomex.archiveagent.Consumer;
import com.welnomex.archiveagent.DBDataCleanUp;
import com.welnomex.archiveagent.Server;
import com.welnomex.archiveagent.common.Configuration;
import com.welnomex.archiveagent.common.DeleteData;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.model.TraceRecord;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 *
 * This class creates a RequestData Reader thread. It dequeues records from the
 *  in-process queue and hands them to the RequestDataBuffer.
 */
public class RequestDataReaderThread extends Thread
{
    private static final String copyright = "(c) 2002 Example Vendor Inc.\nAll Rights Reserved\n";
    /**
     * Shared with other holders of the buffer; this class only calls its put and handle methods
     * and never writes it out itself.
     */
    private RequestDataBuffer _buffer;
    /**
     * Volatile because shutdown runs on another thread and the run loop must see the cleared flag;
     * it is read only at the top of each loop pass.
     */
    private volatile boolean _active;
    /**
     * Milliseconds given to Thread.sleep for every back-off in run: after a failed consumer
     * lookup, an empty dequeue and an end-of-data signal.
     */
    private int  _sleepTime;
    private String QUEUE_NAME = "method";
    /**
     * Stays null when trimming is off or building the task throws; shutdown passes it to cancel
     * either way.
     */
    private DeleteData imsDeleteData = null;
    private Configuration _config = null;


    public static final String MSGS_COMPONENT = "CYN.msg.archiveagent";
    public static final String TRACE_COMPONENT = "CYN.trc.archiveagent";

    public static final String ARCHIVEAGENT_MSGS = "com.ibm.tivoli.archiveagent.resource.LogMessages";


    private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, ARCHIVEAGENT_MSGS);
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);


    /**
     *
     *  Constructor for the RequestDataReaderThread used to read queued records.
     *
     *
     */
    public RequestDataReaderThread(Configuration config, RequestDataBuffer buffer)
    {
        super("RequestDataReaderThread");
        this._buffer = buffer;
        this._active = true;
        // Copied once as an int, so later changes to the configuration field do not change the
        // back-off.
        this._sleepTime = config.REQUESTDATA_READER_SLEEPTIME;

	 	_config = config;

        // Scheduled from the constructor, so the cleanup task runs even if the thread is never
        // started; shutdown is the only place here that cancels it.
        if( _config.ENABLE_DATATRIMMER )
        {
		   registerDeleteDataTasks();
        }

    }


    private void registerDeleteDataTasks()
    {
      final String METHOD = "registerDeleteDataTasks";

      if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
         TRC_LOGGER.entry(LogLevel.DEBUG_MID,this,METHOD);
      }
      //
      // IMS thread data cleanup
      //
      try
      {
              imsDeleteData = new DeleteData( _config, "IMSTHREADS", "REQUESTID", false, "CURRENTTIME", 60 );

	      long period = 7200000L; // every 2 hours
	      // The period is 2 × 60 × 60 × 1000 = 7,200,000 ms; 10L is the first delay handed to the
	      // scheduler.
	      DBDataCleanUp.getInstance().schedule (imsDeleteData, 10L, period);
     }
     catch(Exception exp)
     {
       // Only traced, so the thread is still built and runs without the cleanup task.
       TRC_LOGGER.exception(LogLevel.ERROR, this, "registerDeleteDataTasks", exp);
     }
     if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
     {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,"registerDeleteDataTasks");
     }
  }
	
    /**
     *
     * Main processing loop for the RequestData Reader Thread.
     * This thread reads records from the message queue and passes
     * them to the request data buffer.
     *
     */
    public void run()
    {
      final String METHOD = "run";
      if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
         TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD);
      }

      Object object = null;

      Consumer consumer = null;

      while (this._active)
      {

         /*** Get Consumer from the queue service ***/
         if (consumer == null)
         {
            try
            {
                 // Called again on every pass while consumer is null, which is how the loop
                 // reconnects after a communication error.
                 consumer = Server.getInstance().getArchiveAgentService().getInProcessConsumer(QUEUE_NAME);
            }
            catch(Exception ex)
            {
               TRC_LOGGER.exception(LogLevel.ERROR, this, "run", ex);
               consumer = null;
               try  /*** wait for interval ***/
               {
                 // An interrupt only ends the sleep early; the loop then re-checks _active.
                 Thread.sleep(_sleepTime);
	       }
               catch(InterruptedException ex2)
               {}
            }
         }

         /*** Get Data from Queue ***/
         if (consumer != null)
         {
            // Any exception other than the two handled below is traced and the record discarded, and
            // the loop goes on with the same consumer.
            try
            {
               object =  consumer.dequeue();
               // A null dequeue means nothing is waiting, so the thread sleeps instead of
               // spinning.
               if(object != null)
               {
                  // Objects that are neither RequestRecord nor TraceRecord are dropped without any
                  // trace.
                  if(object instanceof RequestRecord)
                  {
                     /* Handling for IMS request data */
                     if(((RequestRecord) object).getRequestType() == 40 )
                     {
                        /*
                          IMS request data
                        */
                        _buffer.putIMSData((RequestRecord) object);
                     }
                     else
                     if(((RequestRecord) object).getRequestType() == 41 )
                     {
                        /*
                          Asynchronous IMS request data
                        */
                        _buffer.putIMSAsyncData((RequestRecord) object);
                     }
                     else
                     {
                        /*
                          Add callstack data
                        */
                       if ( validRequestRecord( (RequestRecord) object )==true )
                       {
                           // Reached only when validRequestRecord returns true; by then it may
                           // have removed every MethodRecord from the record's method list.
                           _buffer.putData((RequestRecord) object);
                       }
                     }
                  }
                  else
                  if(object instanceof TraceRecord)
                  {
                     _buffer.handleTraceRecord((TraceRecord) object);
                  }
               }
               else
               {
                  try  /*** wait for interval ***/
                  {
                     Thread.sleep(_sleepTime);
	         }
                  catch(InterruptedException ex)
                  {}
               }
            }

            catch(ArchiveAgentExceptionCommunication ex)  /* Connection to Queuing Service is invalid*/
            {
                // The next pass asks for a new consumer at once, with no sleep unless that lookup
                // fails.
                TRC_LOGGER.exception(LogLevel.ERROR, this, "run", ex);
                /*** set client to null to attempt reconnect ***/
                consumer = null;
            }
            catch(ArchiveAgentExceptionEOF end)
            {
                // End of data keeps the current consumer and only waits before dequeuing again.
                try  /*** wait for interval ***/
                {
                  Thread.sleep(_sleepTime);
		}
                catch(InterruptedException ex)
                {}
            }
            catch(Exception ex)
            {
                TRC_LOGGER.exception(LogLevel.ERROR, this, "run", ex);
            }
         }
      }
      if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
          TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,METHOD);
      }
    }

    public void shutdown()
    {
      final String METHOD = "shutdown";
      if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
         TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD);
      }
      // Cleared before the interrupt so that run, woken from its sleep, finds the flag false and
      // leaves the loop; run swallows the interrupt itself.
      this._active = false;

   	  /* stop db cleanup tasks */
      try
      {
    	
    	 // Any exception from cancel is ignored so the interrupt below still happens.
    	 DBDataCleanUp.getInstance().cancel( imsDeleteData );      

      }
      catch( Exception ex )
      {}

    	 /* stop runner */
      this.interrupt();
      if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
         TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,METHOD);
      }
    }

	/**
	* Ensure that an enter record matches an exit record before you add to requestRecord
	* @param requestRecord the record to check
    */
    public boolean validRequestRecord( RequestRecord requestRecord )
	{
             // Set false only by an unmatched or badly nested exit; this leads to the MethodRecord
             // removal below, not to rejecting the request.
             boolean isRequestRecordValid = true;
             RequestLevelRecord origRequestLevelRecord=null;
             MethodRecord origMethodRecord=null;
             RequestLevelRecord thisRequestLevelRecord=null;
             MethodRecord thisMethodRecord=null;

             final String METHOD = "validRequestRecord";
             if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
             {
               TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD,requestRecord);
             }
             // matchingRecordStack holds only request-level enters, while parentMethodStack holds
             // both request-level and method enters, so exits must close in strict nesting order.
             Stack matchingRecordStack;
             Stack parentMethodStack;
             try
             {
    	         matchingRecordStack = new Stack();
                 parentMethodStack = new Stack();
	         
                 // If the list is null the loop throws; the exception leaves through the finally
                 // block, run traces it, and the record is not buffered.
                 ArrayList methodList = requestRecord.getMethodList();
	         
		         for ( int i=0;i<methodList.size();i++ )
                 {
                     Object object = methodList.get(i);
                     if(object instanceof RequestLevelRecord)
                     {
    	          thisRequestLevelRecord = (RequestLevelRecord) object;
                          // seq is the record's original index and is set before any removal, so
                          // the kept records keep the gaps; for example [enter, method, exit]
                          // keeps seq 0 and 2.
                          thisRequestLevelRecord.setSeq(i);
    	          if(  thisRequestLevelRecord.getEnterExit()==1 )
    	          {
    		     matchingRecordStack.push( thisRequestLevelRecord );
    		     parentMethodStack.push( thisRequestLevelRecord );
    	          }
    	          else
    	          if(  thisRequestLevelRecord.getEnterExit()==2 )
    	          {
    		     try
    		     {
    			    try
    			    {	
    	               // Popping an empty stack throws, and the catch below returns false, so run
    	               // does not buffer the request.
    	               origRequestLevelRecord = (RequestLevelRecord) matchingRecordStack.pop();
    			       if(origRequestLevelRecord.getEnterExit() != 1)
    			       {
                              isRequestRecordValid = false;
    				      return isRequestRecordValid;
    			       }
    			    }catch (Exception ex)
    			    {
    				   // stack is empty, not valid
    				   isRequestRecordValid = false;
    				   return isRequestRecordValid;
    			    }
                    // Also checks nesting: if a method enter is still open on top, the cast fails
                    // and the outer catch marks the record invalid, but scanning goes on. Example:
                    // [RL enter, M enter, RL exit] pops M enter here, so its MethodRecords are
                    // removed and true is returned.
                    origRequestLevelRecord = (RequestLevelRecord) parentMethodStack.pop();
    		     }catch (Exception ex)
                         {
                             // stack is empty, not valid
                             isRequestRecordValid = false;
                         }
    	      }
                }
    	     else
                 if(object instanceof MethodRecord)
                 {
                     thisMethodRecord = (MethodRecord) object;
                     thisMethodRecord.setSeq(i);
                     // Method types other than 1 and 2 get a seq but are otherwise ignored.
                     if(  thisMethodRecord.getMethodType()== 1 )
                     {
                          parentMethodStack.push( thisMethodRecord );
                     }
                     else
                     if(  thisMethodRecord.getMethodType()== 2 )
                     {
                           // An exit with nothing open, or with a request-level enter on top so
                           // that the cast fails, marks the record invalid and scanning continues.
                           try
                           {
                              // check the matching enter record
                              origMethodRecord = (MethodRecord) parentMethodStack.pop();
              	              if( origMethodRecord.getMethodType() !=  1 )
              	              {
                                    isRequestRecordValid = false;
              	              }
                           }catch (Exception ex)
                            {
                                // stack is empty, not valid
                                isRequestRecordValid = false;
                            }
                      }
                 }
             }
             // Unmatched method records: drop them but keep the request
             if ( isRequestRecordValid == false )
             {
             	   // Removes every MethodRecord in place, so the caller's RequestRecord changes;
             	   // RequestLevelRecords and other objects stay.
             	   Iterator iter = methodList.iterator();
             	   while ( iter.hasNext() )
             	   {
                       Object object = iter.next();
                       if(object instanceof MethodRecord)
                           iter.remove();
             	   }
             }
             if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
             {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,METHOD,true);
             }
             // Every completed scan returns true; false comes only from the early returns above.
             return true;
	}
     finally
     {
    	 matchingRecordStack=null;
    	 parentMethodStack=null;
     }
	}
}
