/*
 * Declares the remote operations the kernel exports over RMI: services join, leave and are looked
 * up by attribute, probe-to-provider relationships are set and queried, and the system and trap
 * configuration are read or changed. Every call can fail with RemoteException.
 */
package com.welnomex.kernel.common;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * The kernel's remote interface.
 */
public interface KernelRMI extends Remote {

  String join(MarshalledObject service, ServiceAttribute attr) throws RemoteException;

  void leave(String serviceId) throws RemoteException;

  ServiceProxy lookup(ServiceAttribute attr) throws RemoteException;

  void setRelationship(String probeId, String psId) throws RemoteException;

  ArrayList getAllSMFProviders(String psId, String key) throws RemoteException;

  SystemConfig getSystemConfig() throws RemoteException;

  TrapConfigList getTrapConfigByProbeID(String generalizedProbeId) throws RemoteException;

  void updateTrapConfig(TrapConfig config) throws RemoteException;

  void removeTrapConfig(TrapConfig config) throws RemoteException;
}
