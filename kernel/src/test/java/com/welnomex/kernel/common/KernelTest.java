/*
 * Starts one real kernel in this JVM on fixed local ports and tests it end to end through the
 * client classes and raw sockets. startKernel writes a properties file and a small class file
 * under a fresh temporary directory and runs KernelRMIImpl.main, so all tests share that kernel
 * and its RFS and codebase servers. Trap callbacks reach the static calls vector from the kernel's
 * background thread, which is why the trap test polls it.
 */
package com.welnomex.kernel.common;

import static org.junit.Assert.*;

import com.welnomex.kernel.codebase.HTTPCodebaseServer;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.kernel.rfs.RFSServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class KernelTest {

  static File dir;
  static Properties settings = new Properties();
  static Vector calls = new Vector();

  /**
   * The listener is Serializable so join can marshal it; the kernel unmarshals and calls its own
   * copy in this JVM, so results must go through the static calls vector, not instance state.
   */
  public static class Listener implements TrapConfigNotification, Serializable {
    public void updatedTrapConfig(TrapConfig c) {
      calls.add("updated " + c.getTrapInfo().getProperty("trap.markInternal"));
    }

    public void removedTrapConfig(TrapConfig c) {
      calls.add("removed " + c.getTrapID());
    }
  }

  @BeforeClass
  public static void startKernel() throws Exception {
    dir = new File(System.getProperty("java.io.tmpdir"), "kerneltest" + System.nanoTime());
    new File(dir, "lib/com/x").mkdirs();
    FileOutputStream f = new FileOutputStream(new File(dir, "lib/com/x/Y.class"));
    f.write("cafe".getBytes());
    f.close();
    // The shared kernel uses ports 25000 to 25002; tests that start extra servers use 25003 to
    // 25005, so none collide.
    settings.setProperty("kernel.rmi.port", "25001");
    settings.setProperty("kernel.rfs.port", "25000");
    settings.setProperty("kernel.codebase.port", "25002");
    settings.setProperty("kernel.codebase.path", new File(dir, "lib").getPath());
    File file = new File(dir, "kernel.properties");
    FileOutputStream out = new FileOutputStream(file);
    settings.store(out, null);
    out.close();
    // Makes join record the loopback host that the first test asserts; kernel.rfs.address points
    // the client factory at the RFS port.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    System.setProperty("kernel.rfs.address", "127.0.0.1:25000");
    KernelRMIImpl.main(new String[] { file.getPath() });
    // The servers run on their own threads; this pause lets them start listening.
    Thread.sleep(300);
  }

  static String join(Object service, ServiceAttribute attr) throws KernelException {
    return new WelnomexService() {}.join(service, attr);
  }

  @Test
  public void serviceJoinedIsFoundByTypeAndIdUntilItLeaves() throws Exception {
    String id = join("svc-ps-1", new ServiceAttribute("PPEPUBLISH", "ps-1", 4567));
    assertTrue(id.startsWith("PPEPUBLISH."));
    LookupAgent agent = LookupAgentFactory.getInstance().getLookupAgent();
    ServiceProxy proxy = agent.lookup(new ServiceAttribute("PPEPUBLISH", "ps-1"));
    assertEquals("svc-ps-1", proxy.getService());
    assertEquals(4567, proxy.getServiceAttribute().getPort());
    assertEquals("127.0.0.1", proxy.getServiceAttribute().getHost());
    assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.version"),
        proxy.getServiceAttribute().getPlatformDesc());
    assertNull(agent.lookup(new ServiceAttribute("PPEPUBLISH", "ps-2")));
    agent.setRelationship("probe1.h.1", "ps-1");
    assertEquals("[probe1.h.1]", agent.getAllSMFProviders("ps-1", "k").toString());
    new WelnomexService() {}.leave(id);
    // A null component id matches any PPEPUBLISH entry, so null here means the service is gone.
    assertNull(agent.lookup(new ServiceAttribute("PPEPUBLISH", null)));
  }

  @Test
  public void rfsPortYieldsKernelStub() throws Exception {
    Socket s = new Socket("127.0.0.1", 25000);
    // Without security.enabled, the RFS port sends the kernel stub itself, with no login step.
    Object stub = ((MarshalledObject) new ObjectInputStream(s.getInputStream()).readObject()).get();
    s.close();
    assertEquals("25000", ((KernelRMI) stub).getSystemConfig().getDetail().getProperty("kernel.rfs.port"));
  }

  @Test
  public void rfsWithSecurityYieldsLoginStub() throws Exception {
    System.setProperty("kernel.user", "admin");
    System.setProperty("kernel.password", "pw");
    Properties secure = new Properties();
    secure.putAll(settings);
    secure.setProperty("security.enabled", "true");
    // A second kernel with security.enabled set answers on its own RFS port with a login stub.
    new RFSServer(new KernelRMIImpl(secure), 25003, secure).start();
    Thread.sleep(300);
    Socket s = new Socket("127.0.0.1", 25003);
    KernelLogin login = (KernelLogin) ((MarshalledObject) new ObjectInputStream(s.getInputStream()).readObject()).get();
    s.close();
    try {
      login.login("admin", "bad");
      fail();
    } catch (RemoteException e) {
      assertTrue(e.getMessage().indexOf("refused") > 0);
    }
    assertNotNull(login.login("admin", "pw").getSystemConfig());
  }

  @Test
  public void rfsAndCodebaseServersFreeTheirPortsOnShutDown() throws Exception {
    RFSServer rfs = new RFSServer(new KernelRMIImpl(settings), 25004, settings);
    HTTPCodebaseServer codebase = new HTTPCodebaseServer(25005, dir.getPath(), settings);
    rfs.start();
    codebase.start();
    Thread.sleep(300);
    rfs.shutDown();
    codebase.shutDown();
    // Waits up to three seconds per server thread; opening both ports again afterwards throws if
    // either is still bound.
    rfs.join(3000);
    codebase.join(3000);
    assertFalse(rfs.isAlive() || codebase.isAlive());
    new ServerSocket(25004).close();
    new ServerSocket(25005).close();
  }

  /**
   * Sends a bare HTTP/1.0 GET to the codebase port and reads until the server closes the
   * connection, returning the status line, headers and body together.
   */
  static String get(String path) throws Exception {
    Socket s = new Socket("127.0.0.1", 25002);
    s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: x\r\n\r\n").getBytes());
    InputStream in = s.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0) {
      out.write(c);
    }
    s.close();
    return out.toString();
  }

  @Test
  public void codebaseServesFilesUnderLibraryPathOnly() throws Exception {
    String reply = get("/com/x/Y.class");
    assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK") && reply.endsWith("\r\n\r\ncafe"));
    // A path climbing out of the library directory must get 404, even though kernel.properties
    // sits just above it.
    assertTrue(get("/../kernel.properties").startsWith("HTTP/1.0 404"));
  }

  @Test
  public void trapConfigUpdateIsNotifiedAndListedByGeneralizedProbeId() throws Exception {
    String id = join(new Listener(), new ServiceAttribute("MESSAGEDISPATCHER"));
    Properties info = new Properties();
    info.setProperty("trap.enabled", "true");
    info.setProperty("trap.probeId", "probe1.h1");
    info.setProperty("trap.markInternal", "true");
    TrapConfigAgent agent = new TrapConfigAgent();
    agent.updateTrapConfig(new TrapConfig("T100", info));
    // The kernel generalizes probe1.h1 to probe1, so this query finds T100.
    TrapConfigList list = agent.getTrapConfigByProbeID("probe1");
    assertEquals(1, list.size());
    list.first();
    assertNull(list.next().getTrapInfo().getProperty("trap.markInternal"));
    agent.removeTrapConfig(new TrapConfig("T100", info));
    assertEquals(0, agent.getTrapConfigByProbeID("probe1").size());
    // Callbacks arrive asynchronously, so this polls for up to five seconds until both are
    // recorded.
    for (int i = 0; i < 50 && calls.size() < 2; i++) {
      Thread.sleep(100);
    }
    // The update callback saw markInternal as true because it got the caller's config, not the
    // stored copy.
    assertEquals("[updated true, removed T100]", calls.toString());
    new WelnomexService() {}.leave(id);
  }
}
