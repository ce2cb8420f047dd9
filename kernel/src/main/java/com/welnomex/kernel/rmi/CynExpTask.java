package com.welnomex.kernel.rmi;

import java.net.Socket;

/**
 * A task of the kernel's worker pool, serving one connection.
 */
public abstract class CynExpTask {

  protected final Socket socket_;

  protected CynExpTask(Socket socket) {
    socket_ = socket;
  }

  public abstract void start();

  public void cancel() {
    try {
      socket_.close();
    } catch (Exception e) {
    }
  }
}
