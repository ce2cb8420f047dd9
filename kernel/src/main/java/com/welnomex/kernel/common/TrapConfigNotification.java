/*
 * Callbacks the kernel makes on a registered service after a trap config is stored or removed.
 */
package com.welnomex.kernel.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TrapConfigNotification extends Remote {

  void updatedTrapConfig(TrapConfig config) throws RemoteException;

  void removedTrapConfig(TrapConfig config) throws RemoteException;
}
