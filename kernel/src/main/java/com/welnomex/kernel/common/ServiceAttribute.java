/*
 * Describes a service to the kernel, both when it joins and as a lookup query. Type, component id
 * and port are fixed at construction, with a null id and port 0 when left out. join in
 * WelnomexService sets the platform description and, when the host is unset, the host.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;

public class ServiceAttribute implements Serializable {

  private String type_;
  private String componentId_;
  private int port_;
  private String host_;
  private String platformDesc_;

  public ServiceAttribute(String type) {
    this(type, null, 0);
  }

  public ServiceAttribute(String type, String componentId) {
    this(type, componentId, 0);
  }

  public ServiceAttribute(String type, String componentId, int port) {
    type_ = type;
    componentId_ = componentId;
    port_ = port;
  }

  public String getType() {
    return type_;
  }

  public String getComponentId() {
    return componentId_;
  }

  public int getPort() {
    return port_;
  }

  public String getHost() {
    return host_;
  }

  public void setHost(String host) {
    host_ = host;
  }

  public String getPlatformDesc() {
    return platformDesc_;
  }

  public void setPlatformDesc(String platformDesc) {
    platformDesc_ = platformDesc;
  }
}
