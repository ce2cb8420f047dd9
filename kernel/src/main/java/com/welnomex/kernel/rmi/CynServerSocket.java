/*
 * Works like a plain ServerSocket but hands back each accepted connection as a CynSocket, so
 * callers get the subclass without wrapping it themselves.
 */
package com.welnomex.kernel.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** 
 * Kernel specific server socket that accepts connections as
 * instances of CynSocket instead of java.net.Socket.
 */

public class CynServerSocket extends ServerSocket {

  public static final String COPYRIGHT = ""
  + "Licensed Materials - Property of Example\n"
  + "5724-L62\n\n"
  + "(C) Copyright Example Corp. 2004 All Rights Reserved.\n\n"
  + "US Government Users Restricted Rights - Use, duplication or\n"
  + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
  + "@(#)71  1.1.1.1  kernel.core/src/java/com/welnomex/kernel/rmi/CynServerSocket.java, am_kernel.core, claret, 20060328161511 5/12/05 15:40:40\n";
  
  public CynServerSocket(int port) throws IOException{
    super(port);
  }

  public CynServerSocket(int port, int backlog, InetAddress binAddr) throws IOException{
    super(port, backlog, binAddr);
  }
  

	public Socket accept() throws IOException {
		// implAccept connects this unconnected CynSocket to the incoming client, which is how a
		// ServerSocket subclass chooses the type of socket that accept returns.
		Socket soc = new CynSocket();
		
		implAccept(soc);
		
		return soc;
	}
}
