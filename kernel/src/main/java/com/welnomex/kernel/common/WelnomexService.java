/*
 * Base class for programs that register with the kernel; join returns the id the kernel assigns,
 * which leave later removes.
 */
package com.welnomex.kernel.common;

import java.net.InetAddress;
import java.rmi.MarshalledObject;

/**
 * Superclass of a program that registers itself in the kernel.
 */
public abstract class WelnomexService {

  protected WelnomexService() {
  }

  protected String join(Object service, ServiceAttribute attr) throws KernelException {
    try {
      // A host already set is kept; otherwise the first non-null of java.rmi.server.hostname, the
      // ipaddress property and the local host's address is used.
      if (attr.getHost() == null) {
        String host = System.getProperty("java.rmi.server.hostname");
        if (host == null) {
          host = System.getProperty("ipaddress");
        }
        if (host == null) {
          host = InetAddress.getLocalHost().getHostAddress();
        }
        attr.setHost(host);
      }
      attr.setPlatformDesc(System.getProperty("os.name") + " " + System.getProperty("os.version"));
      return LookupAgentFactory.getKernel().join(new MarshalledObject(service), attr);
    } catch (KernelException e) {
      throw e;
    } catch (Exception e) {
      throw LookupAgentFactory.failed(e);
    }
  }

  protected String join(Object service, ServiceAttribute attr, Object statManager) throws KernelException {
    return join(service, attr);
  }

  protected void leave(String serviceId) throws KernelException {
    try {
      LookupAgentFactory.getKernel().leave(serviceId);
    } catch (java.rmi.RemoteException e) {
      throw LookupAgentFactory.failed(e);
    }
  }
}
