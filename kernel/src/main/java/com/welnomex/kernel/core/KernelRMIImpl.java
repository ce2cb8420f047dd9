/*
 * Implements the kernel as an RMI object exported on kernel.rmi.port with the kernel's own socket
 * factories. Registered services, probe-to-provider relationships and trap configs live only in
 * memory, and every method that touches them is synchronized on this instance. Storing or removing
 * a trap config queues callbacks to the registered services on one background thread, so the
 * caller does not wait on them. main loads the settings, creates the kernel, then starts the RFS
 * server and the HTTP codebase server.
 */
package com.welnomex.kernel.core;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.codebase.HTTPCodebaseServer;
import com.welnomex.kernel.common.KernelRMI;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.kernel.common.SystemConfig;
import com.welnomex.kernel.common.TrapConfig;
import com.welnomex.kernel.common.TrapConfigList;
import com.welnomex.kernel.common.TrapConfigNotification;
import com.welnomex.kernel.rfs.RFSServer;
import com.welnomex.kernel.rmi.CynClientSocketFactory;
import com.welnomex.kernel.rmi.CynServerSocketFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The kernel: registry of services, relationships, system config and
 * trap config store.
 */
public class KernelRMIImpl extends UnicastRemoteObject implements KernelRMI {

  static Log log_ = new Log(KernelRMIImpl.class);

  private static KernelRMIImpl kernel_;

  private Properties settings_;
  private String rmiPort_;
  /**
   * Each entry is an Object[] of id, marshalled service and ServiceAttribute, kept in join order.
   */
  private ArrayList services_ = new ArrayList();
  /**
   * This counter only ever increases, so an id freed by leave is never handed out again.
   */
  private int joins_ = 0;
  private HashMap relationships_ = new HashMap();
  private HashMap trapConfigs_ = new HashMap();
  /**
   * A single thread runs the callbacks, so they are delivered in the order the changes were made.
   */
  private ExecutorService notifier_ = Executors.newSingleThreadExecutor();

  public KernelRMIImpl(Properties settings) throws RemoteException {
    // The same port is the export port and is also given to the client socket factory, together
    // with kernel.rmi.timeout.
    super(Integer.parseInt(settings.getProperty("kernel.rmi.port", "9121")),
        new CynClientSocketFactory(Integer.parseInt(settings.getProperty("kernel.rmi.port", "9121")),
            Integer.parseInt(settings.getProperty("kernel.rmi.timeout", "60000"))),
        new CynServerSocketFactory());
    settings_ = settings;
    rmiPort_ = settings.getProperty("kernel.rmi.port", "9121");
  }

  public String getRMIPort() {
    return rmiPort_;
  }

  public synchronized String join(MarshalledObject service, ServiceAttribute attr) {
    // The counter is shared by all types, so after two joins of any type, a join of type
    // PPEPUBLISH gets PPEPUBLISH.3.
    String id = attr.getType() + "." + (++joins_);
    services_.add(new Object[] { id, service, attr });
    log_.info("CYNK0091I", new Object[] { "join", id, attr.getComponentId(), attr.getHost() });
    return id;
  }

  public synchronized void leave(String serviceId) {
    for (Iterator it = services_.iterator(); it.hasNext();) {
      if (((Object[]) it.next())[0].equals(serviceId)) {
        it.remove();
        log_.info("CYNK0091I", new Object[] { "leave", serviceId });
      }
    }
  }

  public synchronized ServiceProxy lookup(ServiceAttribute query) {
    // Scans from newest to oldest, so the service that joined last wins when several match;
    // returns null when none do.
    for (int i = services_.size() - 1; i >= 0; i--) {
      Object[] entry = (Object[]) services_.get(i);
      ServiceAttribute attr = (ServiceAttribute) entry[2];
      // Types must be equal; a null component id in the query matches any component.
      if (attr.getType().equals(query.getType())
          && (query.getComponentId() == null || query.getComponentId().equals(attr.getComponentId()))) {
        return new ServiceProxy((MarshalledObject) entry[1], attr);
      }
    }
    return null;
  }

  public synchronized void setRelationship(String probeId, String psId) {
    relationships_.put(probeId, psId);
  }

  public synchronized ArrayList getAllSMFProviders(String psId, String key) {
    ArrayList list = new ArrayList();
    for (Iterator it = relationships_.keySet().iterator(); it.hasNext();) {
      Object probeId = it.next();
      if (relationships_.get(probeId).equals(psId)) {
        list.add(probeId);
      }
    }
    return list;
  }

  public SystemConfig getSystemConfig() {
    return new SystemConfig(settings_);
  }

  public synchronized TrapConfigList getTrapConfigByProbeID(String generalizedProbeId) {
    ArrayList list = new ArrayList();
    for (Iterator it = trapConfigs_.values().iterator(); it.hasNext();) {
      TrapConfig cfg = (TrapConfig) it.next();
      // Cuts the probe id at its first dot, so probe1.h1 becomes probe1, then keeps only exact
      // matches; traps without trap.probeId never match.
      String probeId = cfg.getTrapInfo().getProperty("trap.probeId");
      if (probeId != null && probeId.indexOf('.') >= 0) {
        probeId = probeId.substring(0, probeId.indexOf('.'));
      }
      if (probeId != null && probeId.equals(generalizedProbeId)) {
        list.add(cfg);
      }
    }
    return new TrapConfigList(list);
  }

  public synchronized void updateTrapConfig(TrapConfig config) {
    // Stores a copy without trap.markInternal, so listings never show that key, while the
    // callbacks still receive the caller's config with it.
    Properties info = new Properties();
    info.putAll(config.getTrapInfo());
    info.remove("trap.markInternal");
    trapConfigs_.put(config.getTrapID(), new TrapConfig(config.getTrapID(), info));
    notifyServices(config, true);
  }

  public synchronized void removeTrapConfig(TrapConfig config) {
    trapConfigs_.remove(config.getTrapID());
    notifyServices(config, false);
  }

  private void notifyServices(final TrapConfig config, final boolean updated) {
    // The copy is taken while the caller holds the lock, so the background task works on a fixed
    // snapshot even if services join or leave meanwhile.
    final ArrayList entries = new ArrayList(services_);
    notifier_.execute(new Runnable() {
      public void run() {
        for (int i = 0; i < entries.size(); i++) {
          Object[] entry = (Object[]) entries.get(i);
          try {
            // Each service is unmarshalled and called only if it implements
            // TrapConfigNotification; a failure for one service is logged and the rest are still
            // called.
            Object service = ((MarshalledObject) entry[1]).get();
            if (service instanceof TrapConfigNotification) {
              if (updated) {
                ((TrapConfigNotification) service).updatedTrapConfig(config);
              } else {
                ((TrapConfigNotification) service).removedTrapConfig(config);
              }
            }
          } catch (Throwable t) {
            log_.info("CYNK0091I", new Object[] { entry[0], t });
          }
        }
      }
    });
  }

  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    InputStream in = args.length > 0 ? new FileInputStream(args[0])
        : KernelRMIImpl.class.getClassLoader().getResourceAsStream("kernel.properties");
    try {
      settings.load(in);
    } finally {
      in.close();
    }
    kernel_ = new KernelRMIImpl(settings);
    new RFSServer(kernel_, Integer.parseInt(settings.getProperty("kernel.rfs.port", "9120")), settings).start();
    new HTTPCodebaseServer(Integer.parseInt(settings.getProperty("kernel.codebase.port", "9122")),
        settings.getProperty("kernel.codebase.path", "lib"), settings).start();
    log_.info("CYNK0091I", new Object[] { "kernel RMI port", kernel_.getRMIPort() });
  }
}
