/*
 * Holds what a kernel lookup returns: the registered service, still marshalled, plus its
 * attributes. getService unmarshals a fresh object on each call and wraps any failure in a
 * KernelException naming the service type.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public class ServiceProxy implements Serializable {

  private MarshalledObject service_;
  private ServiceAttribute attr_;

  public ServiceProxy(MarshalledObject service, ServiceAttribute attr) {
    service_ = service;
    attr_ = attr;
  }

  public Object getService() throws KernelException {
    try {
      return service_.get();
    } catch (Exception e) {
      throw new KernelException("Unable to read the service of " + attr_.getType(), e);
    }
  }

  public ServiceAttribute getServiceAttribute() {
    return attr_;
  }
}
