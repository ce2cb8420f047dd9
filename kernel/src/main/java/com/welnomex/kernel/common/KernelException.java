/*
 * Checked exception for kernel failures, with a message and optionally its cause.
 */
package com.welnomex.kernel.common;

public class KernelException extends Exception {

  public KernelException(String message) {
    super(message);
  }

  public KernelException(String message, Throwable cause) {
    super(message, cause);
  }
}
