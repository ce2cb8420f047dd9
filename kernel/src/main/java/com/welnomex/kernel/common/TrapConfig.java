/*
 * A trap configuration: its id, which the kernel uses as the storage key, and a Properties map of
 * trap settings.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.Properties;

public class TrapConfig implements Serializable {

  private String trapID_;
  private Properties trapInfo_;

  public TrapConfig(String trapID, Properties trapInfo) {
    trapID_ = trapID;
    trapInfo_ = trapInfo;
  }

  public String getTrapID() {
    return trapID_;
  }

  public Properties getTrapInfo() {
    return trapInfo_;
  }
}
