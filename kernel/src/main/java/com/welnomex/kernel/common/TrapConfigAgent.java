/*
 * Gives clients access to the kernel's trap configuration store. The constructor connects eagerly,
 * so a missing kernel fails at creation. Each method then forwards to the cached stub, and a
 * RemoteException clears that stub and is rethrown as KernelException, so the next call
 * reconnects.
 */
package com.welnomex.kernel.common;

public class TrapConfigAgent {

  public TrapConfigAgent() throws KernelException {
    LookupAgentFactory.getKernel();
  }

  public TrapConfigList getTrapConfigByProbeID(String generalizedProbeId) throws KernelException {
    try {
      return LookupAgentFactory.getKernel().getTrapConfigByProbeID(generalizedProbeId);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }

  public void removeTrapConfig(TrapConfig config) throws KernelException {
    try {
      LookupAgentFactory.getKernel().removeTrapConfig(config);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }

  public void updateTrapConfig(TrapConfig config) throws KernelException {
    try {
      LookupAgentFactory.getKernel().updateTrapConfig(config);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }
}
