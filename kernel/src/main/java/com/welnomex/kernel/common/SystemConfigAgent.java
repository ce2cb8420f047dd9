/*
 * Reads the kernel's settings for clients; the constructor connects first, so an unreachable
 * kernel fails at creation.
 */
package com.welnomex.kernel.common;

public class SystemConfigAgent {

  public SystemConfigAgent() throws KernelException {
    LookupAgentFactory.getKernel();
  }

  public SystemConfig getSystemConfig() throws KernelException {
    try {
      return LookupAgentFactory.getKernel().getSystemConfig();
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }
}
