/*
 * Keeps one kernel stub in this JVM for all client-side agents. getKernel connects to the
 * host:port in kernel.rfs.address, reads a single marshalled stub, logs in when that stub is a
 * KernelLogin, and caches the result. failed clears the cache, so the call after any remote
 * failure reconnects.
 */
package com.welnomex.kernel.common;

import java.io.ObjectInputStream;
import java.net.Socket;
import java.rmi.MarshalledObject;

/**
 * Reaches the kernel through the RFS server named by kernel.rfs.address.
 */
public class LookupAgentFactory {

  private static LookupAgentFactory instance_ = new LookupAgentFactory();
  private static LookupAgent agent_ = new LookupAgent();
  private static KernelRMI kernel_ = null;

  private LookupAgentFactory() {
  }

  public static LookupAgentFactory getInstance() {
    return instance_;
  }

  public LookupAgent getLookupAgent() throws KernelException {
    getKernel();
    return agent_;
  }

  static synchronized KernelRMI getKernel() throws KernelException {
    if (kernel_ != null) {
      return kernel_;
    }
    String address = System.getProperty("kernel.rfs.address");
    if (address == null || address.indexOf(':') < 0) {
      throw new KernelException("kernel.rfs.address not set: " + address);
    }
    // Splits at the last colon so the host part may itself contain colons; the trimmed remainder
    // is the port, and a non-number there ends in KernelException.
    int i = address.lastIndexOf(':');
    Socket socket = null;
    try {
      socket = new Socket(address.substring(0, i), Integer.parseInt(address.substring(i + 1).trim()));
      ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
      Object stub = ((MarshalledObject) in.readObject()).get();
      // Credentials come from the kernel.user and kernel.password system properties; a refused
      // login surfaces as KernelException.
      if (stub instanceof KernelLogin) {
        stub = ((KernelLogin) stub).login(System.getProperty("kernel.user"), System.getProperty("kernel.password"));
      }
      kernel_ = (KernelRMI) stub;
      return kernel_;
    } catch (Exception e) {
      throw new KernelException("Unable to reach the kernel at " + address, e);
    } finally {
      try {
        if (socket != null) {
          socket.close();
        }
      } catch (Exception e) {
      }
    }
  }

  static synchronized void reset() {
    kernel_ = null;
  }

  static KernelException failed(Exception e) {
    reset();
    return new KernelException("Kernel call failed", e);
  }
}
