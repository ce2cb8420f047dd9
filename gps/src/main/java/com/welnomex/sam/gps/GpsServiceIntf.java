/*
 * Remote interface of the GPS service; every call names the calling component by psId and can fail
 * with RemoteException.
 */
package com.welnomex.sam.gps;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.welnomex.model.RequestRecord;

public interface GpsServiceIntf extends Remote
{
  public String[] getPermanentTokens( String psId, String[] tokens ) throws RemoteException;

  /**
   * queueName and destructiveGet matter only for queue events; callers pass null and false
   * otherwise.
   */
  public void gpsEvent( String psId, int eventType, String serverId, String threadId, String queueName, String token, long timeMillis, boolean destructiveGet, long threadStartTimeMillis ) throws RemoteException;

  public void processThreadEnd( String psId, String serverId, String threadId, long threadStartTimeMillis, boolean sampled ) throws RemoteException;

  public void pushRequestRecord( String psId, RequestRecord record ) throws RemoteException;
}
