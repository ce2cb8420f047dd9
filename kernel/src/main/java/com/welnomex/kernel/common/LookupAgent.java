/*
 * Gives clients access to kernel lookup, probe relationships and provider queries. Each method
 * fetches the shared stub from LookupAgentFactory and forwards the call. A RemoteException clears
 * that stub and is rethrown as KernelException, so the next call reconnects.
 */
package com.welnomex.kernel.common;

import java.util.ArrayList;

public class LookupAgent {

  LookupAgent() {
  }

  public ServiceProxy lookup(ServiceAttribute attr) throws KernelException {
    try {
      return LookupAgentFactory.getKernel().lookup(attr);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }

  public void setRelationship(String probeId, String psId) throws KernelException {
    try {
      LookupAgentFactory.getKernel().setRelationship(probeId, psId);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }

  public ArrayList getAllSMFProviders(String psId, String incrementalKey) throws KernelException {
    try {
      return LookupAgentFactory.getKernel().getAllSMFProviders(psId, incrementalKey);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }
}
