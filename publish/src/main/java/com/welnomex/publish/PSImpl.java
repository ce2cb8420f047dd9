/*
 * Runs a TCP server that receives data streams and query requests. The constructor loads the
 * kernel system config into Configurator and reads the port, component id and timeouts from it.
 * startServer must then be called: it joins the kernel, starts the helper timers, binds the
 * listening socket and starts the accept thread. The accept thread spawns one handler thread per
 * connection, and each handler reads a protocol init record and dispatches on its source type: 0
 * is a serialized query answered by doQuery, 1 is probe data handed to a probe data source, and 2
 * is a stream of GPS messages read by doGpsQuery. stopServer leaves the kernel, stops the accept
 * thread, closes the socket and stops every probe data source; the static cServicability backs the
 * service lifecycle calls.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.kernel.common.WelnomexServiceIntf;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.SystemConfig;
import com.welnomex.kernel.common.SystemConfigAgent;
import com.welnomex.kernel.common.TrapConfig;
import com.welnomex.kernel.common.TrapConfigNotification;
import com.welnomex.model.GpsPsMessage;
import com.welnomex.publish.sam.SamCache;
import com.welnomex.publish.sam.SamGateway;
import com.welnomex.publish.trap.KernelAdaptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
  *
  * This object is responsible to receive streams of data from Data Collector.
  *
  */
public class PSImpl extends WelnomexService implements Runnable, Cloneable, TrapConfigNotification, WelnomexServiceIntf {

 // SourceModuleInfo
 public static final String ID =
    "@(#)46   1.7   ppe.publish/src/java/com/welnomex/publish/PSImpl.java, am_ppe.publish, claret, 20060328161511 11/30/05 16:16:08";
 public static final String MAINT = "@(#) PK14375[144798]";
 // /SourceModuleInfo

 private static final String COPYRIGHT =
    "Licensed Materials - Property of Examplesoft\n" + "5724-L62\n" + "\n" + "(C) Copyright Examplesoft Ltd. 2005 All Rights Reserved.\n"
       + "\n" + "US Government Users Restricted Rights - Use, duplication or\n"
       + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n" + "\n" + ID + "\n"
       + "@(#) [144798]\n";
  /**
   * Listening socket created in startServer and read once by run when the accept thread begins.
   * Closing it in stopServer is what ends the accept loop.
   */
  ServerSocket server = null;
  Socket data = null;
  /**
   * Taken from the PORT_PS property; the same number is registered with the kernel and used to
   * bind the listening socket.
   */
  int port;
  /**
   * Timeout in minutes (default 5), converted to milliseconds before it is given to psHelper.
   */
  long timeOutInMinute;
  String psId = "";
  /**
   * Accept thread; null means the server socket has not been bound yet, which lets startServer
   * skip binding a second time.
   */
  Thread runner = null;
  /**
   * Id returned by the kernel join; stopServer passes it to leave, and query 9999 logs it.
   */
  String serviceId = "";
  /**
   * Created and started in the constructor; the lifecycle methods near the end of the class all
   * delegate to it.
   */
  static PsServicability cServicability;
  static Log cLog = new Log(PSImpl.class);

  /**
   * Size in bytes of the buffer wrapped around each connection's input stream (30720 bytes, that
   * is 30 KB).
   */
  private static int PROBE_SOCKET_BUFFER_SIZE = 30720;

  // The classes a query stream carries: the request list with its query header, the trap or
  // system config of queries 6, 7, 13 and 14, and the heap dump of query 101.
  private static final ObjectInputFilter QUERY_FILTER = ObjectInputFilter.Config.createFilter(
     "java.util.ArrayList;java.lang.Object;com.welnomex.publish.QueryHeader;com.welnomex.publish.TrapConfigQuery;"
        + "com.welnomex.publish.SystemConfigQuery;com.welnomex.kernel.common.TrapConfig;com.welnomex.kernel.common.SystemConfig;"
        + "java.util.Properties;java.util.Hashtable;java.util.Map$Entry;java.rmi.MarshalledObject;!*");
  // A GPS stream carries only release messages.
  private static final ObjectInputFilter GPS_FILTER = ObjectInputFilter.Config.createFilter("com.welnomex.model.GpsPsMessage;!*");

  /**
   * loadSystemConfig runs first so that properties supplied by the kernel are already in
   * Configurator before PORT_PS and the timeouts are read. A KernelException ends the process with
   * status 1, while a RemoteException propagates to the caller. A missing or non-numeric PORT_PS
   * makes Integer.parseInt throw NumberFormatException.
   */
  public PSImpl() throws Exception {
    cLog.debugMessage("Method PSImpl entry");
    try{
    	loadSystemConfig();
    } catch (KernelException kernExc) {
    	cLog.warn("UNABLE_LOAD_KERNEL_CONFIG");
    	System.exit(1);
    }
    port = Integer.parseInt(Configurator.getInstance().getProperty("PORT_PS"));
    psId = Configurator.getInstance().getComponentId();
    timeOutInMinute = Configurator.getInstance().getPropertyLong("TIMEOUT_LIMIT", 5);
    // Minutes to milliseconds: the default of 5 gives 5 * 60 * 1000 = 300000 ms.
    psHelper.setMaxTimeoutLimit(timeOutInMinute * 60 * 1000);   
    psHelper.setMaxLockTimeoutLimit();   
    psHelper.setTimeDiffThreshold(Configurator.getInstance().getPropertyLong(Configurator.PROBE_TIMEDIFF_THRESHOLD, Configurator.PROBE_TIMEDIFF_THRESHOLD_DEFAULT));   
    // Created only after configuration is loaded, and started at once, before the server socket
    // exists.
    cServicability = new PsServicability(this);
    cServicability.startService();
    cLog.debugMessage("Method PSImpl exit");   
  }

  /**
   * @see com.welnomex.kernel.common.TrapConfigNotification#updatedTrapConfig(com.welnomex.kernel.common.TrapConfig)
   */
  public void updatedTrapConfig(TrapConfig trapConfig) throws RemoteException {
    // Also reached from query type 6; the new config is passed straight to KernelAdaptor.
    cLog.debugMessage(" Trap Config Updated .");
    KernelAdaptor.updatedTrapConfig(trapConfig);
  }

  /**
   * @see com.welnomex.kernel.common.TrapConfigNotification#removedTrapConfig(com.welnomex.kernel.common.TrapConfig)
   */
  public void removedTrapConfig(TrapConfig trapConfig) throws RemoteException {
    // Also reached from query type 7.
    cLog.debugMessage(" Trap Config Removed .");
    KernelAdaptor.removedTrapConfig(trapConfig);
  }

  /**
   * Registers with the kernel, starts the helper services and then binds the socket and starts the
   * accept thread. The host address must be resolved before both the proxy registration and the
   * bind, because both use it.
   */
  public synchronized void startServer() throws IOException {
    cLog.debugMessage("Method startServer entry");
    String bindIp = null;
    try {
      // The value is narrowed to int when it is passed to the proxy below.
      long bufferSize = Configurator.getInstance().getPropertyLong(Configurator.SOCKET_SEND_BUFFER_PROP, Configurator.SOCKET_SEND_BUFFER_DEFAULT);
      
      // Get the local IP address
      String localip = System.getProperty("java.rmi.server.hostname", null);
      // Host address resolution order: the java.rmi.server.hostname system property, then the
      // "ipaddress" property, then the local host lookup. An empty string counts as absent at each
      // step.
      if (localip == null || localip.equals("")) {
        localip = Configurator.getInstance().getProperty("ipaddress", null);
      }
      if (localip == null || localip.equals("")) {
        localip = java.net.InetAddress.getLocalHost().getHostAddress();
        // Loopback is rejected only when the address comes from the local host lookup; an address
        // set explicitly in either property is not checked.
        if ("127.0.0.1".equals(localip)) {
          throw new IOException("Cannot use loopback address 127.0.0.1 as host IP address");
        }
      }
      // The address that is advertised to the kernel is also the one bound below, so clients that
      // use the registered address reach this socket.
      bindIp = localip;
      
      //Register a proxy
      com.welnomex.publish.pe proxy = new pe(localip, port, (int)bufferSize);

      ServiceAttribute sa = new ServiceAttribute("PPEPUBLISH", psId, port);
      // A KernelException from building the proxy or from join becomes an IOException without its
      // cause, and none of the later steps run.
      serviceId = join(proxy, sa, new ServerStatManager());
    } catch (KernelException kernelExc) {
      throw new IOException("Unable to join Kernel.");
    }

    // Start probe stats manager
    try {
      // Each helper is started in its own try block, so one failure is only logged and neither
      // stops the others nor prevents the socket from opening.
      ProbeStatsManager.getInstance().startProbeStatsManager();
    } catch (Exception e) {
      cLog.warn("WARN", "Unable to start ProbeStatsManager.");
      cLog.error("PROBE_STATS_MANAGER_START_FAIL", e);
    }

    // Start Resource Timer
    try {
      ResourceStatsManagerTimer.getInstance().startResourceStatsManagerTimer();
    } catch (Exception e) {
      cLog.warn("WARN", "Unable to start ResourceStatsManagerTimer.");
      cLog.error("RESOURCE_STATS_MANAGER_START_FAIL", e);
    }

    //start AVM Data source
    try {
      AVMDataSource.getInstance().start();
    } catch (Exception e) {
      cLog.warn("WARN", "Unable to start AVM Data Source.");
      cLog.error("AVM_DATASOURCE_START_FAIL", e);
    }

    try {
      AAProducerResetTimer.getInstance().startTimer();
    } catch (Exception e) {
      // This failure and the next one are logged without the exception itself.
      cLog.warn("WARN", "Failed to start AAProducerResetTimer");
    }

    try {
      com.welnomex.publish.smf.SMFDailyTask.getInstance().start();
    } catch (Exception e) {
      cLog.warn("WARN", "Failed to start SMFDailyTask");
    }

    try {
      // The guard stops a repeated call from binding the port again while the accept thread
      // exists.
      if (runner == null) {
        InetAddress inet = null;
        try {
          // If bindIp cannot be resolved, inet stays null, and ServerSocket then accepts on all
          // local addresses.
          inet = InetAddress.getByName(bindIp);
        } catch (Exception e) {
          inet = null;
        }
        // Backlog of 4: at most four connections wait to be accepted; further connection attempts
        // may be refused until run accepts them.
        server = new ServerSocket(port, 4, inet);

        // A timeout of 0 makes accept block without limit, so the loop in run ends only when the
        // socket is closed.
        server.setSoTimeout(0);
        runner = new Thread(this);
        runner.setName("PS Server Socket");
        Object[] args = new Object[] { server.getInetAddress().getHostName(), new Integer(port) };
        cLog.info("SERVER_SOCKET_LISTENING", args);
        runner.start();
      }
    } catch (BindException bindExc) {
      // The bind failure is logged and rethrown; runner stays null, so a later call tries to bind
      // again.
      cLog.warn("SOCKET_ALREADY_BOUND", port + "");
      throw bindExc;
    }

    cLog.debugMessage("Method startServer exit");
  }

  /**
   * Leaves the kernel first; a KernelException there is only logged, and the socket and data
   * sources are still shut down.
   */
  public synchronized void stopServer() throws IOException {
    cLog.debugMessage("Method stopServer entry");

    // Unregister a proxy.
    try {
      leave(serviceId);
    } catch (KernelException kernelExc) {
      cLog.error("EXCEPTION_LEAVE_ERROR", kernelExc);
    }
    if(server != null){
      runner.stop();
      runner = null;
      // Closing the socket makes the blocked accept in run throw; run sees isClosed and leaves its
      // loop.
      server.close();
      Object[] args = new Object[] { server.getInetAddress().getHostName(), new Integer(port) };
      cLog.info("SERVER_SOCKET_CLOSED", args);
    }
    // Stops the data source registered for each known socket address, skipping addresses that have
    // none.
    ProbeDataSourceFactory pdsFactory = ProbeDataSourceFactory.getInstance();
    ArrayList socketAddrs = pdsFactory.getSocketAddresses();
    for (int i = 0; i < socketAddrs.size(); i++) {
      String ipAddr = (String) socketAddrs.get(i);
      com.welnomex.publish.IProbeDataSource dataSource = ProbeDataSourceFactory.getInstance().getDataSource(ipAddr);
      if (dataSource != null) {
        dataSource.stopDataSource();
      }
    }
    cLog.debugMessage("Method stopServer exit");
  }

  /**
   * Accept loop: each accepted socket is configured from the current properties and handed to its
   * own handler thread.
   */
  public void run() {
    cLog.debugMessage("Method run entry");
    Socket datasocket = null;
    // A local copy is taken so the loop keeps testing the socket that this thread started with.
    ServerSocket serverSocket = server;

    while (!serverSocket.isClosed()) {
      try {
        cLog.debugMessage("Waiting for connection");
        datasocket = serverSocket.accept();

        //Set socket timeout
        long timeout = Configurator.getInstance().getPropertyLong(
           Configurator.SOCKET_TIMEOUT_PROP, Configurator.SOCKET_TIMEOUT_DEFAULT);
        // A timeout of 0 here would let reads block without limit; a positive value makes a
        // stalled read throw SocketTimeoutException in the handler.
        datasocket.setSoTimeout((int) timeout);
        boolean keepAlive = Configurator.getInstance().getPropertyBoolean(
           Configurator.SOCKET_KEEP_ALIVE_PROP, Configurator.SOCKET_KEEP_ALIVE_DEFAULT);
        datasocket.setKeepAlive(keepAlive);
        long recvBuffer = Configurator.getInstance().getPropertyLong(
           Configurator.SOCKET_RECV_BUFFER_PROP, Configurator.SOCKET_RECV_BUFFER_DEFAULT);
        datasocket.setReceiveBufferSize((int) recvBuffer);
        boolean noDelay = Configurator.getInstance().getPropertyBoolean(
           Configurator.SOCKET_NODELAY_PROP, Configurator.SOCKET_NODELAY_DEFAULT);
        datasocket.setTcpNoDelay(noDelay);
        cLog.info("INFO", "Connected to " + datasocket.getInetAddress().getHostAddress() + 
                    ":" + datasocket.getPort() + " ; Socket parameters timeout = " + timeout +
                     "; KEEP_ALIVE = " + keepAlive +
                     " ; Receive buffer size = " + recvBuffer +
                     " ; NODELAY = " + noDelay );
        cLog.debugMessage("Connected to " + datasocket.getInetAddress().getHostAddress());
        // spawn off a new thread for handling this connection
        Thread socketProcessor = new Thread(new SocketReaderAndProcessorThread(datasocket), datasocket.toString());
        socketProcessor.start();
      } catch (Exception e) {
        // An exception after close is the normal way out of the loop; any other exception is
        // logged and the loop waits for the next connection.
        if (serverSocket.isClosed()) {
          break;
        }
        cLog.error("EXCEPTION_ACCEPTING_DCCONNECTION", e);
      }
    }
  }

  /**
   * Handles a single connection: reads the init record, dispatches on its source type, and always
   * closes the stream and the socket at the end.
   */
  private class SocketReaderAndProcessorThread implements Runnable {
    Socket data = null;

    public SocketReaderAndProcessorThread(Socket s) {
      this.data = s;
    }

    public void run() {
      cLog.debugMessage("Method run( Socket data ) entry");
      InputStream is = null;
      com.welnomex.publish.IProbeDataSource dataSource = null;
      String dataSourceInfo = " ";
      StringBuffer message = null;
      try {
        // The block runs once, so each connection carries one init record and one kind of traffic.
        if (true) {
          cLog.debugMessage("PSImpl.run() -- At start of endless while loop ");
          if (is == null) {
            is = data.getInputStream();
          }

          // Stream starts with a protocol init record that tells the type
          // of the data that follows.

          DataInputStream dis = null;
          byte data_type = -1;
          byte platform = -1;
          ProtocolInitRecord initRecord = null;
          try {
            // This buffered stream must be the one every handler reads from, because buffering may
            // already have pulled bytes that follow the init record.
            dis = new DataInputStream(new BufferedInputStream(is, PROBE_SOCKET_BUFFER_SIZE));
            cLog.debugMessage("PSImpl.run() -- before initRecord ");
            initRecord = readInitRecord(dis);
            platform = initRecord.platform_id;
            data_type = initRecord.source_type;
            cLog.debugMessage("PSImpl.run() -- data types " + data_type);
          } catch (Exception ee) {
            throw ee;
          }
          // 0 means a query, 1 probe data and 2 GPS messages; any other value is logged and the
          // connection is closed.
          switch (data_type) {
            case 0:
              doQuery(data, dis);
              break;
            case 1:
              // dataSource is a fresh local and is always null here, so the factory is asked for a
              // data source on every type-1 connection.
              if (dataSource == null) {
                dataSource =
                   com.welnomex.publish.ProbeDataSourceFactory
                      .getInstance()
                      .getProbeDataSource(initRecord, this.data);
              }
              cLog.debugMessage("PSImpl -- entering dataSource.processData");
              // processData consumes the rest of the stream; when it returns, the finally block
              // closes the connection.
              dataSource.processData(dis);
              cLog.debugMessage("PSImpl -- exiting dataSource.processData");
              break;
            case 2:
              doGpsQuery(dis);
              break;
            default:
              cLog.debugMessage("PSImpl.run() -- Unknown Data_type " + data_type);
              cLog.error("PS_UNKNOWN_DATA_TYPE", new Object[] { new Byte(data_type)});
          }
          cLog.debugMessage("PSImpl.run() -- End of endless while loop ");
        }
      } catch (SocketException se) {
        // The data source description is added to the log only if one was obtained before the
        // failure.
        if (dataSource != null) {
          dataSourceInfo = dataSource.toString();
        }
        cLog.error("EXCEPTION_SOCKET_WITH_DC", new Object[] { this.data.toString(), dataSourceInfo }, se);
      } catch (Exception e) {
        if (dataSource != null) {
          dataSourceInfo = dataSource.toString();
        }
        cLog.error("EXCEPTION_READ_SOCKET_DATA", new Object[] { this.data.toString(), dataSourceInfo }, e);
      } finally {
        try {
          try {
            // If getInputStream failed, is is still null; the resulting exception is caught here
            // and ignored.
            is.close();
          } catch (Throwable t) {
          }
          try {
            // The query path may already have closed the socket; closing it again has no effect.
            data.close();
          } catch (Throwable t) {
          }
        } catch (Exception ioe) {
          if (dataSource != null) {
            dataSourceInfo = dataSource.toString();
          }
          cLog.error("EXCEPTION_CLOSING_DCDATA_STREAM", new Object[] { this.data.toString(), dataSourceInfo }, ioe);
        }
      }
      cLog.debugMessage("Method run( Socket data ) exit");
    }
  }

  /**
   * Reads 17 bytes in this order: int protocol version (4 bytes), record type (1), platform id
   * (1), source type (1), long time (8), and two end-of-packet bytes (2).
   */
  private ProtocolInitRecord readInitRecord(DataInputStream dis) throws Exception {
    ProtocolInitRecord init_record = new ProtocolInitRecord();
    init_record.protocol_version = dis.readInt();
    init_record.record_type = dis.readByte();
    // The record type is checked right after it is read, so a wrong type fails after 5 bytes,
    // before the remaining fields are read.
    if (init_record.record_type != ProtocolConstants.INIT_RECORD) {
      SocketException se =
         new SocketException("Unexpected Value for RECORD_TYPE:: "
            + "Expected Value= "
            + ProtocolConstants.INIT_RECORD
            + " ,Received = "
            + init_record.record_type
            + ".");
      se.fillInStackTrace();
      throw se;
    }
    init_record.platform_id = dis.readByte();
    init_record.source_type = dis.readByte();
    init_record.UTF_Time = dis.readLong();

    // Read the end of packet characters
    byte eop0 = dis.readByte();
    byte eop1 = dis.readByte();
    // The debug line is built only when debug logging is enabled, so the common path does no
    // string work.
    if (cLog.isDebugEnabled()) {
      StringBuffer buff = new StringBuffer();
      buff.append(init_record.protocol_version);
      buff.append("|");
      buff.append(init_record.record_type);
      buff.append("|");
      buff.append(init_record.platform_id);
      buff.append("|");
      buff.append(init_record.source_type);
      buff.append("|");
      buff.append(init_record.UTF_Time);
      buff.append("|");
      buff.append(eop0);
      buff.append("|");
      buff.append(eop1);
      buff.append("|");
      cLog.debugMessage("protocol check:" + "PSImpl -- readInitRecord" + buff);
    }
    // Both end-of-packet bytes must equal 127; otherwise the SocketException is logged by the
    // handler as EXCEPTION_SOCKET_WITH_DC and the connection is closed.
    if ((eop0 != 127)
       || (eop1 != 127)) {
      SocketException se =
         new SocketException("Unexpected data format for INIT_RECORD:: " + "EOP0 = " + eop0 + " EOP1 = " + eop1
            + " PROCESS DATA ");
      se.fillInStackTrace();
      throw se;
    }
    return init_record;
  }

  /**
   * Layout: a record type byte, two readUTF strings (each a 2-byte length followed by modified
   * UTF-8 bytes) and two end bytes of 127. The record type itself is not checked.
   */
  private void readComponentInitRecord(DataInputStream dis) throws Exception {
    // Read the record type and the ids; they are not used here.
    byte record_type = dis.readByte();
    String object_id = dis.readUTF();
    String Welnomex_id = dis.readUTF();
    byte eop0 = dis.readByte();
    byte eop1 = dis.readByte();
    if ((eop0 != 127)
       || (eop1 != 127)) {
      SocketException se =
         new SocketException("Unexpected data format for INIT_COMPONENT_RECORD:: " + "EOP0 = " + eop0 + " EOP1 = " + eop1
            + " PROCESS DATA ");
      se.fillInStackTrace();
      throw se;
    }
  }

  /**
   * Reads a query from the stream, runs it and writes the result back.
   */
  final void doQuery(Socket data, DataInputStream dis) throws Exception {
    // Reads the component init record and then one serialized List whose first element is the
    // query header. The query type chooses which helper call to make, and the result goes back as
    // a single serialized QueryResult. Most control queries answer with an empty list as an
    // acknowledgment.
    cLog.debugMessage("PSImpl.doQuery() -- Enter ");
    ObjectInputStream ois = null;
    BufferedOutputStream bos = null;
    try {
      // The component record must come before the object stream, and it is read from the same
      // buffered stream.
      readComponentInitRecord(dis);
      // The ObjectInputStream constructor reads the serialization header, so the peer must send it
      // right after the component record.
      ois = new ObjectInputStream(dis);
      // The filter is set before the first readObject; any class not on the list is rejected with
      // InvalidClassException, which reaches the handler's log.
      ois.setObjectInputFilter(QUERY_FILTER);
      // An empty list makes next() throw NoSuchElementException. A first element that is not a
      // QueryHeaderIntf means no reply is written at all.
      List events = (List) ois.readObject();
      Iterator iterator = events.iterator();
      Object header = iterator.next();
      if (header instanceof QueryHeaderIntf) {
        // The output stream is opened only once the header is recognized.
        bos = new BufferedOutputStream(data.getOutputStream());
        ArrayList theResult = null;
        QueryHeaderIntf h = (QueryHeaderIntf) header;
        int queryType = h.getQueryType();
        switch (queryType) {
          case 1 :
            theResult = psHelper.getInFlightMethodTrace(h.getOctigateId(), h.getThreadId());
            break;
          case 2 :
            theResult = psHelper.getAllTopRequests();
            break;
          case 3 :
            // set true if this is zos using PMI for all the QOS data.
            boolean zosusingpmi = new Boolean(h.getThreadId()).booleanValue();
            theResult = psHelper.getPmiData(h.getOctigateId(), zosusingpmi);
            break;
          case 4 :
            theResult = psHelper.getActiveRequestById(h.getOctigateId());
            break;
          case 5 :
            theResult = new ArrayList();
            theResult.add(dumpState());
            break;

          case 6 :
          {
            cLog.debugMessage(" Update TrapConfig");
            // The header must actually be a TrapConfigQuery, or this cast throws
            // ClassCastException and no reply is sent.
            TrapConfigQuery trapConfigQuery = (TrapConfigQuery) h;
            TrapConfig trapConfig = trapConfigQuery.getTrapConfig();
            updatedTrapConfig(trapConfig);
            theResult = new ArrayList();
            break;
          }
          case 7 :
          {
            cLog.debugMessage(" Update TrapConfig");
            TrapConfigQuery trapConfigQuery = (TrapConfigQuery) h;
            TrapConfig trapConfig = trapConfigQuery.getTrapConfig();
            removedTrapConfig(trapConfig);
            theResult = new ArrayList();
            break;
          }
          case 8 :
            startService();
            theResult = new ArrayList();
            break;
          case 9 :
            restartService();
            theResult = new ArrayList();
            break;
          case 10 :
          {
            String ping = ping();
            theResult = new ArrayList();
            theResult.add(ping);
            break;
          }
          case 11 :
          {
            // The thread id field carries the log level here. A non-numeric value is logged and
            // the level stays unchanged, but the empty acknowledgment is still sent.
            String levelStr = h.getThreadId();
            try {
              int level = Integer.parseInt(levelStr);
              changeLogLevel(level);
            } catch (NumberFormatException formatExc) {
              cLog.error("ERROR", formatExc);
            }
            theResult = new ArrayList();
            break;
          }
          case 12 : {
              // Handle probe availability notification
              boolean available = new Boolean(h.getThreadId()).booleanValue();
              String probeId = h.getOctigateId();
              psHelper.sendAvailabilityNotification(probeId, available);
              
              theResult = new ArrayList();
              break;
            }
          case 13 :
          {
            cLog.debugMessage(" Update SystemConfig");
            // The header must be a SystemConfigQuery; the config is applied through
            // updatedSystemConfig below.
            SystemConfigQuery sysConfigQuery = (SystemConfigQuery) h;
            SystemConfig sysConfig = sysConfigQuery.getSystemConfig();
            updatedSystemConfig(sysConfig);
            theResult = new ArrayList();
            break;
          }
          case 14 :
          {
            cLog.debugMessage(" Remove SystemConfig");
            SystemConfigQuery sysConfigQuery = (SystemConfigQuery) h;
            SystemConfig sysConfig = sysConfigQuery.getSystemConfig();
            removedSystemConfig(sysConfig);
            theResult = new ArrayList();
            break;
          }

          case 15 : {
              cLog.debugMessage(" query for Pmi getClusterRuntime");
              theResult = new ArrayList();
              // MarshalledObject serializes the helper's result when it is constructed, so a
              // result that cannot be serialized fails here with an IOException before any reply
              // is written.
              MarshalledObject obj = new MarshalledObject(psHelper.getClusterRuntime(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 16 : {
              cLog.debugMessage(" query for Pmi getServerRuntime");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getServerRuntime(h.getOctigateId()));
              theResult.add(obj);
              break;
            }

          case 17 : {
              cLog.debugMessage(" query for Pmi getEJBComponents");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getEJBComponents(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 18 : {
              cLog.debugMessage(" query for Pmi getWebAppComponents");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getWebAppComponents(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 19 : {
              cLog.debugMessage(" query for Pmi getApplications");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getApplications(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 20 : {
              cLog.debugMessage(" query for Pmi getConnectorConnections");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getConnectorConnections(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 21 : {
              cLog.debugMessage(" query for Pmi getExecuteQueues");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getExecuteQueues(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 42 : {
              cLog.debugMessage(" query for Pmi getConnectorConnectionPools");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getConnectorConnectionPools(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 22 : {
              cLog.debugMessage(" query for Pmi getJDBCConnectionPools");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getJDBCConnectionPools(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 23 : {
              cLog.debugMessage(" query for Pmi getJMSRuntime");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getJMSRuntime(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 60 : {
              cLog.debugMessage(" query for Pmi getJMSRuntimes");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getJTARuntimes(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 24 : {
              cLog.debugMessage(" query for Pmi getJTARuntime");
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getJTARuntime(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 25 : {
              cLog.debugMessage(" query for Pmi getORBData"); 
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getORBData(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 26 : {
              cLog.debugMessage(" query for Pmi getORBData"); 
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getServletSessions(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 28 : {
             cLog.debugMessage(" query for Pmi getDataSource"); 
             theResult = new ArrayList();
             MarshalledObject obj = new MarshalledObject(psHelper.getDataSource(h.getOctigateId()));
             theResult.add(obj);
             break;
           }
          
          case 29 : {
              cLog.debugMessage(" query for Smf getRegionSummary"); 
              theResult = new ArrayList();
              MarshalledObject obj = new MarshalledObject(psHelper.getRegionSummary(h.getOctigateId()));
              theResult.add(obj);
              break;
            }
          case 30 : {
            cLog.debugMessage(" query for Smf getRegionSummaryForGenericID"); 
            theResult = new ArrayList();
            MarshalledObject obj = new MarshalledObject(psHelper.getRegionSummaryForGenericID(h.getOctigateId()));
            theResult.add(obj);
            break;
          }
          
          case 31:{
              theResult = new ArrayList();
              theResult.add(new MarshalledObject(psHelper.getSADHeader(h.getOctigateId())));
              break;
            }
            
          case 33 :
            cLog.debugMessage(" got  gps release request  ");
            // For GPS requests the passport travels in the thread id field.
            String passport = h.getThreadId();
            // The archive flag is carried in the octigate id field.
            boolean archive = new Boolean(h.getOctigateId()).booleanValue();
            SamGateway.getInstance().releaseGpsTrackedConnection(passport, archive);
            // Send an ack back to GPS.
            theResult = new ArrayList();
            break;
          
          case 34: 
            cLog.debugMessage(" got  gps  request  corrupted");
            // Reuses the passport variable declared in case 33, since all cases of the switch
            // share one scope.
            passport = h.getThreadId();
            SamGateway.getInstance().gpsTrackedConnectionCorrupted(passport);
            // Send an ack back to GPS.
            theResult = new ArrayList();
            break;
             
          case 35: {
            cLog.debugMessage(" query for recent activity data for probe " + h.getOctigateId());
            LinkedList list = psHelper.getRecentActivity(h.getOctigateId());
            theResult = new ArrayList();
            // The whole list goes back as the single element of the result.
            theResult.add(list);
            break;
          }
          case 36:
              cLog.debugMessage(" query for sql resource stats data for probe " + h.getOctigateId());
              theResult = psHelper.getSQLResourceStats(h.getOctigateId());
              break;

          case 37:
              cLog.debugMessage(" query for jms resource stats data for probe " + h.getOctigateId());
              theResult = psHelper.getJMSResourceStats(h.getOctigateId());
              break;

          case 38:
              cLog.debugMessage(" query for jndi resource stats data for probe " + h.getOctigateId());
              theResult = psHelper.getJNDIResourceStats(h.getOctigateId());
              break;

          case 39:
              cLog.debugMessage(" query for jca resource stats data for probe " + h.getOctigateId());
              theResult = psHelper.getJCAResourceStats(h.getOctigateId());
              break;
          case 40:
              // Uses four header fields: the octigate id, the thread id, the passport and the
              // visa.
              theResult =  psHelper.getRequestInfoWithStartTimeAdjusted(h.getOctigateId(), h.getThreadId(), h.getPassport(),h.getVisa());
              break;
          case 41:
              theResult =  psHelper.getGpsMethodTrace(h.getOctigateId(), h.getThreadId());
              break;

          case 43 :
            cLog.debugMessage(" got  gps  check for sampling");
            passport = h.getThreadId();
            boolean clearedSampling = SamGateway.getInstance().checkForSampling(passport);
            theResult = new ArrayList();
            // The sampling check returns true or false as the only element of the result.
            theResult.add(new Boolean(clearedSampling));
            break;

          case 44: {
              cLog.debugMessage(" query for recent EVENTS data for probe " + h.getOctigateId());
              LinkedList list = psHelper.getRecentEvents(h.getOctigateId());
              theResult = new ArrayList();
              theResult.add(list);
              break;
            }

          case 45 :
              // Two entries in a fixed order, JDBC connection pools first and then execute queues,
              // so the receiver reads them by position.
              theResult = new ArrayList(2);
              
              MarshalledObject obj = new MarshalledObject(psHelper.getJDBCConnectionPools(h.getOctigateId()));
              theResult.add(obj);
              
              obj = new MarshalledObject(psHelper.getExecuteQueues(h.getOctigateId()));
              theResult.add(obj);              
              break;
          
          case 46:
            theResult = psHelper.getPerfSummary(h.getOctigateId() );
            break;

          case 101:
            cLog.debugMessage(" got  heap dump data ");
            // The header's payload is cast to MarshalledObject and forwarded without unwrapping.
            // Any failure while sending is logged inside sendHeapDumpToAA, so the acknowledgment
            // is still returned.
            MarshalledObject heapObj = (MarshalledObject) h.getObject();
            sendHeapDumpToAA(heapObj);
            theResult = new ArrayList();
            break;
            

          case 9999 :
            cLog.debugMessage("Publish Server Shut down...");
            // Stops only the servicability service; the listening socket and the kernel
            // registration stay in place. theResult stays null, so the reply carries no result
            // list.
            cServicability.stopService();
            Object[] args = new Object[] { serviceId };
            cLog.info("SERVER_SHUTDOWN", args);
            break;

          case 1000:
            theResult = psHelper.getPsStatus(psId);
            break;

          default :
            // An unknown type is logged, and a reply with a null result is still sent.
            cLog.warn("UNEXPECTED_QUERY_TYPE", new Object[] { new Integer(queryType)});
            break;
        }

        // The reply is serialized into memory first and then written in one block; closing the
        // socket afterwards ends the exchange.
        QueryResult queryResult = new QueryResult(queryType, theResult);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(queryResult);
        bos.write(baos.toByteArray(), 0, baos.size());
        bos.flush();
        data.close();
      }
    } finally {
      // ois or bos may still be null on an early failure; the NullPointerException is swallowed
      // along with any close error.
      try {
        ois.close();
      } catch (Throwable t) {}
      try {
        bos.close();
      } catch (Throwable t) {}
    }
    cLog.debugMessage("PSImpl.doQuery() -- Exit ");

  }
  /**
   * Reads GPS messages from the stream until reading fails.
   */
   public void doGpsQuery(DataInputStream dis) {
     // Reads GPS messages from the stream until readObject or the cast fails, for example on end
     // of stream, a rejected class or a wrong type. Every failure ends the loop quietly with the
     // exit log, and nothing is sent back. Only message type 1 is acted on, by releasing the
     // request in SamCache.
     cLog.debugMessage("PSImpl.doGpsQuery() -- Enter ");
     ObjectInputStream ois = null;
     BufferedOutputStream bos = null;
     GpsPsMessage message = null;
     int type = 0;
     try {
       // Unlike doQuery, no component init record is read; the object stream follows the init
       // record directly.
       ois = new ObjectInputStream(dis);
       ois.setObjectInputFilter(GPS_FILTER);

       while (true) {
         message = (GpsPsMessage) ois.readObject();
         type = message.getType();
         cLog.debug("DEBUG", "Received Request type: " + type + " from GPS to PS Gateway");

         switch (type) {
           case 1:
             SamCache.getInstance().releaseRequest(message);
             break;
         }
       }

     } catch (Exception ex) {
       cLog.debugMessage("PSImpl.doGpsQuery() -- Exit ");
     }
   }

   /**
    * This method does only things related to sending HeapDump data to AA.
    * @param data
    */
  private void sendHeapDumpToAA(MarshalledObject data) {
    // Every failure is logged as a warning and not thrown, so the caller's query still completes.
    try {
      AAHeapGateWay heapGateway = AAHeapGateWay.getInstance();
      if (heapGateway != null) {
        heapGateway.sendEventToAA(data);
      }
      else {
        cLog.warn("WARN" , "AAHeapGateWay is null. Unable to send HeapDUmpData..");
      }
    } catch (Exception e) {
      cLog.warn("WARN" , "Exception while sending HeapDUmpData to AA");
      cLog.warn("WARN" , e.getMessage());
    }
  }
   
  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#startService() 
   */
  public void startService() throws RemoteException {
    // Also reached from query type 8.
    cServicability.startService();
  }
  
  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#stopService() 
   */  
  public void stopService() throws RemoteException {
    cServicability.stopService();
  }
  
  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#dumpState()
   */
  public Object dumpState() throws RemoteException {
    // Also reached from query type 5, which returns this state as the single element of its
    // result.
    return cServicability.dumpState();
  }
  
  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#restartService() 
   */
  public void restartService() throws RemoteException {
    // Also reached from query type 9.
    cServicability.restartService();
  }
  
  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#ping() 
   */  
  public String ping() throws RemoteException {
    // Also reached from query type 10.
    return cServicability.ping();
  }
  
  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#changeLogLevel(level) 
   */  
  public void changeLogLevel(int level) throws RemoteException {
    // Also reached from query type 11 after the level text has been parsed.
    cServicability.changeLogLevel(level);
  }

  /**
   * @see com.welnomex.kernel.common.WelnomexServiceIntf#getMonitoredResources() 
   */  
  public ArrayList getMonitoredResources() throws RemoteException {
    return cServicability.getMonitoredResources();
  }

  /**
   * Applies the details of the updated SystemConfig to the Configurator.
   */
  public void updatedSystemConfig(SystemConfig sysConfig) {    
    // Reached from query type 13. Socket options read in run pick up the new values at the next
    // accepted connection.
    Configurator.getInstance().setStandardProperties(sysConfig.getDetail());
  }

  /**
   * Removed SystemConfig is ignored.
   */
  public void removedSystemConfig(SystemConfig sysConfig) {
  }

  /**
   * Loads the SystemConfig from kernel Agent.
   */
  protected void loadSystemConfig() throws RemoteException, KernelException {
    // Fetches the config from the kernel agent. A null config is only warned about, and properties
    // are applied only when both the config and its detail are present; otherwise Configurator
    // keeps its existing values.
    SystemConfigAgent agent = new SystemConfigAgent();
    SystemConfig sysConfig = agent.getSystemConfig();
    try {
      if (sysConfig == null) {
        cLog.warn("NULL_SYSTEM_CONFIG_KERNEL");
      }
    } catch (Exception e) {
    }
    if (sysConfig != null && sysConfig.getDetail() != null) {
      Configurator.getInstance().setStandardProperties(sysConfig.getDetail());
    }
  }
}
