/*
 * Plain Socket that can be created unconnected and connected later by host and port;
 * setCynSoTimeout sets the read timeout by forwarding to setSoTimeout.
 */
package com.welnomex.kernel.rmi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A plain socket whose read timeout the kernel's client factory sets.
 */
public class CynSocket extends Socket {

  public CynSocket() {
  }

  public CynSocket(String host, int port) throws IOException {
    super(host, port);
  }

  public void _connect(String host, int port) throws IOException {
    connect(new InetSocketAddress(host, port));
  }

  public void setCynSoTimeout(int timeout) throws SocketException {
    setSoTimeout(timeout);
  }
}
