/*
 * Wraps a remote GPS service for one component. The constructor looks the service up by its GPS
 * attribute through the kernel lookup agent, and every later call forwards to it with the stored
 * componentId as psId. Each forwarding method turns a RemoteException into a
 * GpsUnavailableException, so callers handle one failure type. The eight public event methods all
 * go through the private gpsEvent with a fixed event code from 1 to 8. Invoke and receive events
 * pass a null queue name, and only get events pass destructiveGet.
 */
package com.welnomex.sam.gps;

import java.rmi.RemoteException;

import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.model.RequestRecord;

public class PsGpsGateway
{
  private String componentId;
  /**
   * Remote stub, set once in the constructor and never reassigned.
   */
  private GpsServiceIntf gps;

  public PsGpsGateway( String componentId ) throws GpsUnavailableException
    {
      try{
	ServiceProxy proxy = LookupAgentFactory.getInstance().getLookupAgent().lookup( new ServiceAttribute( "GPS" ) );
	// No GPS service is registered; the constructor fails rather than leave gps null.
	if ( proxy == null )
	  throw new GpsUnavailableException();
	// Throws ClassCastException if the service registered as GPS does not implement
	// GpsServiceIntf.
	gps = (GpsServiceIntf) proxy.getService();
      }
      catch( KernelException e )
	{
	  throw new GpsUnavailableException( e );
	}
      // Assigned only after the lookup succeeds, because any failure above leaves the constructor
      // through an exception.
      this.componentId = componentId;
    }

  public String[] getPermanentTokens( String[] tokens ) throws GpsUnavailableException
    {
      try{
	// psId is always this gateway's componentId.
	return gps.getPermanentTokens( componentId, tokens );
      }
      catch( RemoteException e )
	{
	  throw new GpsUnavailableException( e );
	}
    }

  public void processThreadEnd( String serverId, String threadId, long threadStartTimeMillis, boolean sampled ) throws GpsUnavailableException
    {
      try{
	gps.processThreadEnd( componentId, serverId, threadId, threadStartTimeMillis, sampled );
      }
      catch( RemoteException e )
	{
	  throw new GpsUnavailableException( e );
	}
    }

  public void pushRequestRecord( RequestRecord record ) throws GpsUnavailableException
    {
      try{
	gps.pushRequestRecord( componentId, record );
      }
      catch( RemoteException e )
	{
	  throw new GpsUnavailableException( e );
	}
    }

  private void gpsEvent( int eventType, String serverId, String threadId, String queueName, String token, long timeMillis, boolean destructiveGet, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      try{
	gps.gpsEvent( componentId, eventType, serverId, threadId, queueName, token, timeMillis, destructiveGet, threadStartTimeMillis );
      }
      catch( RemoteException e )
	{
	  throw new GpsUnavailableException( e );
	}
    }

  public void gpsInvokeStart( String serverId, String threadId, String token, long timeMillis, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      // Start and end of each kind use consecutive codes: invoke 1 and 2, receive 3 and 4, put 5
      // and 6, get 7 and 8.
      gpsEvent( 1, serverId, threadId, null, token, timeMillis, false, threadStartTimeMillis );
    }

  public void gpsInvokeEnd( String serverId, String threadId, String token, long timeMillis, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 2, serverId, threadId, null, token, timeMillis, false, threadStartTimeMillis );
    }

  public void gpsReceiveStart( String serverId, String threadId, String token, long timeMillis, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 3, serverId, threadId, null, token, timeMillis, false, threadStartTimeMillis );
    }

  public void gpsReceiveEnd( String serverId, String threadId, String token, long timeMillis, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 4, serverId, threadId, null, token, timeMillis, false, threadStartTimeMillis );
    }

  public void gpsPutStart( String serverId, String threadId, String queueName, String token, long timeMillis, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 5, serverId, threadId, queueName, token, timeMillis, false, threadStartTimeMillis );
    }

  public void gpsPutEnd( String serverId, String threadId, String queueName, String token, long timeMillis, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 6, serverId, threadId, queueName, token, timeMillis, false, threadStartTimeMillis );
    }

  public void gpsGetStart( String serverId, String threadId, String queueName, String token, long timeMillis, boolean destructiveGet, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 7, serverId, threadId, queueName, token, timeMillis, destructiveGet, threadStartTimeMillis );
    }

  public void gpsGetEnd( String serverId, String threadId, String queueName, String token, long timeMillis, boolean destructiveGet, long threadStartTimeMillis ) throws GpsUnavailableException
    {
      gpsEvent( 8, serverId, threadId, queueName, token, timeMillis, destructiveGet, threadStartTimeMillis );
    }
}
