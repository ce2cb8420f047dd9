/*
 * Remote control operations a service exposes: start, stop and restart, a ping returning a string,
 * a state dump, a log level change and a list of monitored resources.
 */
package com.welnomex.kernel.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

public interface WelnomexServiceIntf extends Remote {

  void startService() throws RemoteException;

  void stopService() throws RemoteException;

  Object dumpState() throws RemoteException;

  void restartService() throws RemoteException;

  String ping() throws RemoteException;

  void changeLogLevel(int level) throws RemoteException;

  ArrayList getMonitoredResources() throws RemoteException;
}
