package com.welnomex.sam.gps;

import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.model.GpsPsMessage;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * GPS to PS gateway.
 *
 * Messages are queued and sent to the PS by a dequeue thread as serialized
 * objects over a socket. Every new connection starts with an initialization
 * record written through a data output stream; the connection is recycled
 * after a configured number of writes or when a write fails.
 */

public class GpsPsGateway
{
  public static final byte INIT_RECORD_TYPE                     = 100;
  private String _host;
  private int _port;
  private Socket _socket;
  private ObjectInputStream _in;
  private ObjectOutputStream _out;
  private DataOutputStream _dos;
  private int _resetCount;
  private int _msgCount;
  private int _timeout;

  // these are used for logging info
  public static final String GPS_MSGS_LOGGER = "CYN.msg.gps";
  public static final String GPS_TRACE_LOGGER = "CYN.trc.gps";
  private static final String GPS_MSGS = "com.ibm.tivoli.samgps.resource.LogMessages";
  private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(GPS_MSGS_LOGGER, GPS_MSGS);
  private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(GPS_TRACE_LOGGER);

  private SimpleQueue psQueue;
  private Thread mDequeueThread;

  //this constructor looks up the PS publishing service for the component,
  //opens the connection to it and starts the dequeue thread
  public GpsPsGateway( String componentId ) throws GpsUnavailableException
    {
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
	TRC_LOGGER.entry( LogLevel.DEBUG_MIN, "GpsPsGateway", "Constructor", componentId );

      try{
	LookupAgent lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
	ServiceProxy serviceProxy = lookupAgent.lookup( new ServiceAttribute("PPEPUBLISH", componentId ) );
	ServiceAttribute serviceAttribute = serviceProxy.getServiceAttribute();
	
	_host = serviceAttribute.getHost();
	_port= serviceAttribute.getPort();
	
	_socket = new Socket( _host, _port );
	// A timeout of 0 makes reads block with no time limit.
	_socket.setSoTimeout(0);

	//create a Data output stream so as to send the init record
	_dos = new DataOutputStream(_socket.getOutputStream());

	// The init record must reach the socket before the ObjectOutputStream exists. That constructor
	// writes the serialization header, so creating it earlier would put the header ahead of the
	// record.
	sendInitRecord();
	
	_dos.flush();

	//set up a Object OUT Stream on the socket
	_out = new ObjectOutputStream(_socket.getOutputStream());
	// Flushing pushes the serialization header out now instead of with the first message.
	_out.flush();

	_resetCount = Config.getMaxSocketWrites();

	psQueue = new SimpleQueue("PS Queue");
	mDequeueThread = new DequeueThread(this, psQueue );
	// The dequeue thread starts only after the connection and init record succeed. Any failure
	// above closes the socket and becomes a GpsUnavailableException; no thread is left running.
	mDequeueThread.start();
      }
      catch( Exception e )
	{
	  try
	    {
	      if ( _socket != null )
		_socket.close();
	    }
	  catch( Throwable ignored )
	    {
	    }
	  throw new GpsUnavailableException( e );
	}

      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
	TRC_LOGGER.exit( LogLevel.DEBUG_MIN, "GpsPsGateway", "Constructor" );
    }

  
  public void enqueue( Object obj )
    {
      psQueue.enqueue( obj );
    }


  //this method queues a release request for the server we are GPSing to be sent to PS.
  public void releaseGpsRequest( String serverId, String threadId, boolean sampled ) throws GpsUnavailableException
    {
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) 
	TRC_LOGGER.entry( LogLevel.DEBUG_MID, "GpsPsGateway", "releaseGpsRequest", new Object[]{ serverId, threadId, String.valueOf(sampled) } );

      // create request object from info we have.
      GpsPsMessage m = new GpsPsMessage();
      m.setType( 1 );
      m.setProbeId( serverId );
      m.setThreadId( threadId );
      m.setSampled( sampled );

      //send the req across to ps
      enqueue( m );
       

      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) 
	TRC_LOGGER.exit( LogLevel.DEBUG_MID, "GpsPsGateway", "releaseGpsRequest" );
    }


  /**
   * Only the dequeue thread calls this, so the socket and streams are not synchronized.
   */
  private void sendMessage( GpsPsMessage m ) throws GpsUnavailableException
    {
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MAX ) ) 
	TRC_LOGGER.entry( LogLevel.DEBUG_MAX, "GpsPsGateway", "sendMessage", m );

      try{		 
	// Recycling reuses the failure path below. Throwing here closes the socket and opens a new
	// connection with a fresh init record. On both paths the message is re-sent there and the
	// count restarts with it.
	if ( _msgCount >= _resetCount ) {
	  _msgCount = 0;
	  throw new Exception("Time to recycle this connection.");
	}

	_out.writeObject( m );
	_out.flush();
	// Counted only after a write and flush succeed, so a failed write never uses up the recycle
	// limit.
	_msgCount++;
      }
      catch( Throwable t )
	{
	  try
	    {
	      _dos.close();
	    }
	  catch( Throwable ignored )
	    {
	    }

	  try
	    {
	      _socket.close();
	    }
	  catch( Throwable ignored )
	    {
	    }
	  
	  // Rebuilds the connection in the same order as the constructor: the init record goes out
	  // first, then the object stream header, then the message on the new connection. If this
	  // fails, the current connection stays broken.
	  // The next call writes to the closed stream, fails, and tries to reconnect again.
	  try
	    {
	      _socket = new Socket( _host, _port );
	      _dos = new DataOutputStream(_socket.getOutputStream());
	      sendInitRecord();
	      
	      _dos.flush();
	      _out = new ObjectOutputStream(_socket.getOutputStream());
	      _out.flush();
	      _out.writeObject( m );
	      _out.flush();
	      _msgCount = 1;
	    }
	  catch( Throwable ee )
	    {
	      throw new GpsUnavailableException();
	    }
	}

      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MAX ) ) 
	TRC_LOGGER.exit( LogLevel.DEBUG_MAX, "GpsPsGateway", "sendMessage" );
    }

  public static final  byte                   PLATFORM_TYPE               = (byte)0xE7;
  public static final byte SOURCE_TYPE = (byte)0x02;
  
  private void sendInitRecord() throws Exception
    {
      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MAX ) ) 
	TRC_LOGGER.entry( LogLevel.DEBUG_MAX, "GpsPsGateway", "sendInitRecord" );

      // The fixed layout is 4 + 1 + 1 + 1 + 8 + 1 + 1 = 17 bytes, in big-endian order.
      _dos.writeInt( 2000 );
      _dos.writeByte( INIT_RECORD_TYPE );
      _dos.writeByte( PLATFORM_TYPE );
      _dos.writeByte( SOURCE_TYPE );
      _dos.writeLong( System.currentTimeMillis() );
      _dos.writeByte( 127 );
      _dos.writeByte( 127 );

      if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MAX ) ) 
	TRC_LOGGER.exit( LogLevel.DEBUG_MAX, "GpsPsGateway", "sendInitRecord" );
    }

  public String getPsQueueInfo()
    {
      return psQueue.getStateInStringFormat();
    }

  static class DequeueThread extends Thread
  {
    SimpleQueue mQueue;
    /**
     * Volatile so the loop sees a stop requested from another thread.
     */
    volatile boolean mFinished;

	private final GpsPsGateway gateway;

  	DequeueThread( GpsPsGateway gateway, SimpleQueue queue )
	{
		this.gateway = gateway;
		mFinished = false;
		final String METHOD = "DequeueThread( SimpleQueueu queue )";
		if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
			TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );

		mQueue = queue;
		if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
			TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
	}

    public void run()
    {
		final String METHOD = "run()";
		if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
			TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );

		setName("PSQueue DequeueThread ");
		while ( !mFinished )
		{
			try
			{
				Object obj = mQueue.dequeue();
				if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) 
					TRC_LOGGER.log( LogLevel.DEBUG_MIN, this, METHOD, new StringBuffer().append("Dequeued element ").append(obj).append(" to be sent to PS").toString() );

				// The queue takes any Object. A non-GpsPsMessage fails this cast, and the catch
				// below logs it while the loop carries on.
				gateway.sendMessage( (GpsPsMessage)obj );
			}
			catch( InterruptedException interrupt )
			{
				if ( TRC_LOGGER.isLogging( LogLevel.ERROR ) ) 
					TRC_LOGGER.log( LogLevel.ERROR, this, METHOD, "Exception while sending message to PS" );
			}
            catch( Throwable unexpected )
            {
                if ( TRC_LOGGER.isLogging( LogLevel.ERROR ) )
                    TRC_LOGGER.log( LogLevel.ERROR, this, METHOD, "Exception while sending message to PS" );
            }
		}

		if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
			TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
	}

    public void stopThread()
    {
		final String METHOD = "stopThread()";
		if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) 
			TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
	
		mFinished = true;
		// The interrupt wakes a dequeue that is blocked waiting. The loop then exits because the
		// flag is already set.
		interrupt();

		if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) 
			TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
	}
  }
}
