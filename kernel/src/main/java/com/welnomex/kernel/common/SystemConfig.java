/*
 * Serializable carrier for the kernel's settings, returned by getSystemConfig.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.Properties;

public class SystemConfig implements Serializable {

  private Properties detail_;

  public SystemConfig(Properties detail) {
    detail_ = detail;
  }

  public Properties getDetail() {
    return detail_;
  }
}
