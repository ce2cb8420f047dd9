/*
 * Single shared source of SSL client and server socket factories; both are the JDK defaults, so
 * keys and trust settings come from the standard javax.net.ssl system properties.
 */
package com.welnomex.kernel.nodeauth;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL sockets for the kernel, set up by the javax.net.ssl system properties.
 */
public class AMSecureSocketFactory {

  private static AMSecureSocketFactory instance_ = new AMSecureSocketFactory();

  public static AMSecureSocketFactory getInstance() {
    return instance_;
  }

  public SocketFactory getClientSocketFactory() {
    return SSLSocketFactory.getDefault();
  }

  public ServerSocketFactory getServerSocketFactory() {
    return SSLServerSocketFactory.getDefault();
  }
}
