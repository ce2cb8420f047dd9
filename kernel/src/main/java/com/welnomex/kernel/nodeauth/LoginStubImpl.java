/*
 * Guards the kernel stub behind a remote login. register exports this object on the kernel's RMI
 * port with the kernel's socket factories. login returns the target stub when both arguments equal
 * the kernel.user and kernel.password system properties of this JVM, and unregister withdraws the
 * export even while calls are running.
 */
package com.welnomex.kernel.nodeauth;

import com.welnomex.kernel.common.KernelLogin;
import com.welnomex.kernel.common.KernelRMI;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.kernel.rmi.CynClientSocketFactory;
import com.welnomex.kernel.rmi.CynServerSocketFactory;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Handed out by the RFS server when kernel security is enabled: gives the
 * kernel stub to a client whose credentials match the kernel's.
 */
public class LoginStubImpl implements KernelLogin {

  private KernelRMIImpl kernel_;
  private int rmiPort_;
  private KernelRMI target_;

  public LoginStubImpl(KernelRMIImpl kernel, int rmiPort, KernelRMI target) {
    kernel_ = kernel;
    rmiPort_ = rmiPort;
    target_ = target;
  }

  public void register() throws RemoteException {
    // The timeout is read from the kernel's settings under the same key and default the kernel
    // uses at export.
    int timeout = Integer.parseInt(kernel_.getSystemConfig().getDetail().getProperty("kernel.rmi.timeout", "60000"));
    UnicastRemoteObject.exportObject(this, rmiPort_, new CynClientSocketFactory(rmiPort_, timeout),
        new CynServerSocketFactory());
  }

  public void unregister() throws NoSuchObjectException {
    UnicastRemoteObject.unexportObject(this, true);
  }

  public KernelRMI login(String user, String password) throws RemoteException {
    // If those properties are unset here, every login is refused.
    if (user != null && user.equals(System.getProperty("kernel.user"))
        && password != null && password.equals(System.getProperty("kernel.password"))) {
      return target_;
    }
    throw new RemoteException("Kernel login refused for user " + user);
  }
}
