/*
 * Remote interface through which a caller queries the runtime of one data collector: thread and
 * connection pools, JRE heap settings, performance summaries and snapshots, server, cluster, JMS,
 * JTA and ORB views, deployed components, and SMF collections. Every method throws RemoteException
 * because calls go over RMI, so each call can fail in transport as well as in the collector. The
 * Sets and Object results carry no element type, so callers must cast them.
 */
package com.welnomex.command;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Set;

import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.command.runtime.JREInfo;

/** The command agent of a data collector, registered in the kernel as PPEPROBE. */
public interface cai extends Remote {

    Set getExecuteQueues() throws RemoteException;

    Set getConnectorConnections() throws RemoteException;

    JREInfo getJREInfo() throws RemoteException;

    Date getSnapshotDateTime() throws RemoteException;

    /** Three strings per frame: class, method, file. */
    String[] getStackTrace(int threadId, int maxDepth) throws RemoteException;

    /**
     * The dump comes back as raw bytes; this interface fixes no character encoding for them.
     */
    byte[] getFullThreadDump() throws RemoteException;

    PerfSummary getPerfSummary(boolean withActivity) throws RemoteException;

    PerfSnapshot getPerfSnapshot() throws RemoteException;

    ClusterRuntime getClusterRuntime() throws RemoteException;

    ServerRuntime getServerRuntime() throws RemoteException;

    Set getEJBComponents() throws RemoteException;

    Set getServletSessions() throws RemoteException;

    Set getWebAppComponents() throws RemoteException;

    Set getApplications() throws RemoteException;

    Set getConnectorConnectionPools() throws RemoteException;

    Set getJDBCConnectionPools() throws RemoteException;

    JMSRuntime getJMSRuntime() throws RemoteException;

    JTARuntime getJTARuntime() throws RemoteException;

    Set getJTARuntimes() throws RemoteException;

    ORBData getORBData() throws RemoteException;

    Object[] getDataSource() throws RemoteException;

    /** An SRCollection of the publish server. */
    Object getSmfCollection() throws RemoteException;

    /** An SRCollection of the publish server. */
    Object getSmfDailyCollection() throws RemoteException;

    RegionInfoIntf getRegionSummary() throws RemoteException;

    /**
     * The only void method; rather than returning data, it resets the collector's SMF data.
     */
    void resetSmfData() throws RemoteException;
}
