package com.welnomex.archiveagent.requestdata;

import com.welnomex.archiveagent.common.Configuration;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 *
 * This class creates a RequestData Writer thread. It periodically asks the
 * request data buffer to write its data to the db.
 */
public class RequestDataWriterThread extends Thread
{
    private static final String copyright = "(c) 2002 Example Vendor Inc.\nAll Rights Reserved\n";

    public static final String MSGS_COMPONENT = "CYN.msg.archiveagent";
    public static final String TRACE_COMPONENT = "CYN.trc.archiveagent";

    public static final String ARCHIVEAGENT_MSGS = "com.ibm.tivoli.archiveagent.resource.LogMessages";

    private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, ARCHIVEAGENT_MSGS);
    private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);



    private boolean _alive;
    private int  _sleepTime;

    private RequestDataBuffer   _buffer;

    /**
     *
     *  Constructor for the RequestDataWriterThread used to flush the buffer.
     *
     *
     */
    public RequestDataWriterThread(Configuration config, RequestDataBuffer buffer)
    {
        super("RequestDataWriterThread");

        this._buffer = buffer;
        // Milliseconds between writes.
        this._sleepTime = config.REQUESTDATA_WRITER_SLEEPTIME ;
        this._alive = true;
    }

    /**
     *
     * Main processing loop for the RequestDataWriter Thread.
     * After each interval this thread has the buffer write its data
     * to the db.
     *
     */
    public void run()
    {
      final String METHOD = "run";

      if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
         TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD);
      }
      // The thread sleeps before each write, so the first write comes one interval after start.
      while(this._alive == true)
      {
            try  /*** wait for interval ***/
            {
                Thread.sleep(this._sleepTime);
            }
            catch(InterruptedException ex)
            {
               // An interrupt during the sleep ends the thread with no further writeData call.
               this._alive = false;
               break;
            }

            /* Call the buffer to perform the actual write */
            _buffer.writeData();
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
       // The flag is cleared before the interrupt so the loop stops whether the thread is sleeping
       // or writing.
       this._alive = false;
       this.interrupt();
       if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
       {
           TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,METHOD);
        }
    }

}
