/*
 * Pool task that writes one marshalled stub to its client over an object stream, then closes the
 * socket through cancel whether or not the write succeeded.
 */
package com.welnomex.kernel.rfs;

import com.welnomex.kernel.rmi.CynExpTask;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.MarshalledObject;

/**
 * Writes the marshalled kernel (or login) stub to one RFS client.
 */
public class RFSTask extends CynExpTask {

  private MarshalledObject stub_;

  public RFSTask(MarshalledObject stub, Socket socket) {
    super(socket);
    stub_ = stub;
  }

  public void start() {
    try {
      ObjectOutputStream out = new ObjectOutputStream(socket_.getOutputStream());
      out.writeObject(stub_);
      out.flush();
    } catch (Exception e) {
    } finally {
      cancel();
    }
  }
}
