/*
 * Serializable list of trap configs with a cursor: first rewinds it, and next returns the current
 * entry and advances. Calling next once hasNext is false throws.
 */
package com.welnomex.kernel.common;

import java.io.Serializable;
import java.util.ArrayList;

public class TrapConfigList implements Serializable {

  private ArrayList configs_;
  private int next_ = 0;

  public TrapConfigList(ArrayList configs) {
    configs_ = configs;
  }

  public int size() {
    return configs_.size();
  }

  public void first() {
    next_ = 0;
  }

  public boolean hasNext() {
    return next_ < configs_.size();
  }

  public TrapConfig next() {
    return (TrapConfig) configs_.get(next_++);
  }
}
