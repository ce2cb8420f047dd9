/*
 * Makes the kernel's RMI server sockets: SSL ones when the USE_SSL_PROP system property is "true"
 * in any letter case, and plain CynServerSockets otherwise.
 */
package com.welnomex.kernel.rmi;

import com.welnomex.kernel.nodeauth.AMSecureSocketFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

public class CynServerSocketFactory implements RMIServerSocketFactory {

  public ServerSocket createServerSocket(int port) throws IOException {
    if ("true".equalsIgnoreCase(System.getProperty(CynClientSocketFactory.USE_SSL_PROP))) {
      return AMSecureSocketFactory.getInstance().getServerSocketFactory().createServerSocket(port);
    }
    return new CynServerSocket(port);
  }

  /**
   * All instances are equal, so RMI treats separately created instances as the same factory.
   */
  public boolean equals(Object obj) {
    return obj instanceof CynServerSocketFactory;
  }

  public int hashCode() {
    return 9121;
  }
}
