/*
 * Starts a local kernel and a fake publish server, then checks that seven releases through
 * GpsPsGateway all arrive although no connection carries more than three writes. The fake server
 * accepts connections on port 25403, and serve reads each one: a header recorded in inits, then
 * serialized GpsPsMessage objects whose thread ids go into threads. Both lists are Vectors because
 * reader threads append to them while the test thread reads them.
 */
package com.welnomex.sam.gps;

import static org.junit.Assert.assertEquals;

import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.model.GpsPsMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

public class GpsPsGatewayTest {
   final List inits = new Vector();
   final List threads = new Vector();

   void serve(final Socket s) {
      new Thread() {
         public void run() {
            try {
               DataInputStream in = new DataInputStream(s.getInputStream());
               // Header fields, recorded as one string per connection so the test can count
               // connections.
               inits.add(in.readInt() + "/" + in.readByte() + "/" + in.readByte() + "/" + in.readByte());
               // Read and thrown away; the test does not check these fields.
               in.readLong();
               in.readShort();
               ObjectInputStream objects = new ObjectInputStream(in);
               // Reads until the stream ends or fails; the exception ends the thread.
               while (true)
                  threads.add(((GpsPsMessage) objects.readObject()).getThreadId());
            } catch (Exception eof) {
            }
         }
      }.start();
   }

   @Test
   public void everyReleaseReachesThePublishServerAcrossRecycledConnections() throws Exception {
      File file = File.createTempFile("kernel", ".properties");
      Properties settings = new Properties();
      settings.setProperty("kernel.rfs.port", "25400");
      settings.setProperty("kernel.rmi.port", "25401");
      settings.setProperty("kernel.codebase.port", "25402");
      FileOutputStream out = new FileOutputStream(file);
      settings.store(out, null);
      out.close();
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
      System.setProperty("kernel.rfs.address", "127.0.0.1:25400");
      // Limit of three writes per connection, read back by Config.getMaxSocketWrites.
      System.setProperty("com.welnomex.sam.gps.maxSocketWrites", "3");
      KernelRMIImpl.main(new String[] { file.getPath() });

      final ServerSocket ps = new ServerSocket(25403, 5, InetAddress.getByName("127.0.0.1"));
      new Thread() {
         public void run() {
            try {
               while (true)
                  serve(ps.accept());
            } catch (Exception e) {
            }
         }
      }.start();
      // Registers the fake server under PPEPUBLISH with id ps-1 and port 25403; the gateway below
      // is built with the same id.
      new WelnomexService() {
         { join("ps", new ServiceAttribute("PPEPUBLISH", "ps-1", 25403)); }
      };

      GpsPsGateway gateway = new GpsPsGateway("ps-1");
      for (int i = 0; i < 7; i++)
         gateway.releaseGpsRequest("probe-1", "t" + i, true);
      // Polls up to 50 times at 100 ms, about five seconds, for all seven ids.
      for (int i = 0; i < 50 && threads.size() < 7; i++)
         Thread.sleep(100);
      ps.close();
      assertEquals(7, threads.size());
      assertEquals("[t0, t1, t2, t3, t4, t5, t6]", new TreeSet(threads).toString());
      // Seven writes at three per connection need three connections (3 + 3 + 1), hence three
      // identical headers.
      assertEquals("[2000/100/-25/2, 2000/100/-25/2, 2000/100/-25/2]", inits.toString());
   }
}
