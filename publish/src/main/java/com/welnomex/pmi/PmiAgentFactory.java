/*
 * Singleton front for remote monitoring queries to one probe's command agent. Each getter fetches
 * the cached agent from CommandAgentProxyFactory, returns null if no agent is found and otherwise
 * forwards the call. A RemoteException evicts the probe's cached agent before it is rethrown, so
 * the next call performs a fresh lookup instead of reusing the failed proxy. For callers, null
 * means no agent was found, and an exception means an agent was found but the call failed.
 */
package com.welnomex.pmi;

import com.welnomex.command.cai;
import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;

import java.rmi.RemoteException;
import java.util.Set;

public class PmiAgentFactory
{
	/**
	 * The instance is created eagerly at class load. The class keeps no other state, so concurrent
	 * callers share only the agent cache, whose methods are synchronized.
	 */
	private static PmiAgentFactory cInstance = new PmiAgentFactory();

	public static PmiAgentFactory getInstance()
	{
		return cInstance;
	}

	/**
	 * Delegating to CommandAgentProxyFactory means this class and SmfAgentFactory read and evict
	 * the same per-probe cache.
	 */
	public cai getCommandAgent(String probeId)
	{
		return CommandAgentProxyFactory.getInstance().getCommandAgent(probeId);
	}

	/**
	 * Returns the exception instead of throwing it, so each catch block reads as throw lost(...):
	 * the eviction runs first, and the compiler sees the block end in a throw.
	 */
	private RemoteException lost(String probeId, RemoteException e)
	{
		CommandAgentProxyFactory.getInstance().removeCommandAgent(probeId);
		return e;
	}

	/**
	 * withActivity is passed unchanged to the agent's getPerfSummary.
	 */
	public PerfSummary getPerfSummary(String probeId, boolean withActivity) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		// Only the remote call inside the try can raise RemoteException; a null agent returns null
		// without touching the cache.
		try { return agent == null ? null : agent.getPerfSummary(withActivity); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public PerfSnapshot getPerfSnapshot(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getPerfSnapshot(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public ClusterRuntime getClusterRuntime(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getClusterRuntime(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public ServerRuntime getServerRuntime(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getServerRuntime(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	/**
	 * The Set getters return whatever set the agent sends. A null result cannot be told apart from
	 * no agent found, whereas an empty set means the agent answered.
	 */
	public Set getEJBComponents(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getEJBComponents(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getServletSessions(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getServletSessions(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getWebAppComponents(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getWebAppComponents(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getApplications(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getApplications(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getConnectorConnectionPools(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getConnectorConnectionPools(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getConnectorConnections(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getConnectorConnections(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getExecuteQueues(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getExecuteQueues(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getJDBCConnectionPools(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getJDBCConnectionPools(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public Set getJTARuntimes(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getJTARuntimes(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public JMSRuntime getJMSRuntime(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getJMSRuntime(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public JTARuntime getJTARuntime(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getJTARuntime(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public ORBData getORBData(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getORBData(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	/**
	 * The agent's array is returned as received; this method neither copies nor inspects it.
	 */
	public Object[] getDataSource(String probeId) throws RemoteException
	{
		cai agent = getCommandAgent(probeId);
		try { return agent == null ? null : agent.getDataSource(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}
}
