/*
 * Remote login entry that trades a user name and password for a KernelRMI.
 */
package com.welnomex.kernel.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface KernelLogin extends Remote {

  KernelRMI login(String user, String password) throws RemoteException;
}
