/*
 * Singleton front for a probe's SMF-related remote calls, sharing CommandAgentProxyFactory's
 * per-probe agent cache with PmiAgentFactory. When no agent is found, each call returns null, or
 * does nothing in resetData's case. On a RemoteException the cached agent is evicted and the
 * exception rethrown, so the next call looks the agent up again.
 */
package com.welnomex.pmi.smf;

import com.welnomex.command.RegionInfoIntf;
import com.welnomex.command.cai;
import com.welnomex.pmi.CommandAgentProxyFactory;
import com.welnomex.pmi.SRCollection;
import com.welnomex.publish.BasePsVisitor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

public class SmfAgentFactory
{
	private static SmfAgentFactory cInstance = new SmfAgentFactory();

	public static SmfAgentFactory getInstance()
	{
		return cInstance;
	}

	private cai agent(String probeId)
	{
		return CommandAgentProxyFactory.getInstance().getCommandAgent(probeId);
	}

	private RemoteException lost(String probeId, RemoteException e)
	{
		CommandAgentProxyFactory.getInstance().removeCommandAgent(probeId);
		return e;
	}

	public SRCollection getCollection(String probeId) throws Exception
	{
		cai agent = agent(probeId);
		// The agent's result is cast to SRCollection; any other type throws ClassCastException,
		// which this method does not catch.
		try { return agent == null ? null : (SRCollection) agent.getSmfCollection(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public SRCollection getDailyCollection(String probeId) throws Exception
	{
		cai agent = agent(probeId);
		try { return agent == null ? null : (SRCollection) agent.getSmfDailyCollection(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	public RegionInfoIntf getRegionSummary(String probeId) throws Exception
	{
		cai agent = agent(probeId);
		try { return agent == null ? null : agent.getRegionSummary(); }
		catch (RemoteException e) { throw lost(probeId, e); }
	}

	/**
	 * Collects region summaries for every active server whose id, minus its last dot-separated
	 * part, equals genericProbeId. With "app", the server "app.2" matches, while "app.b.2" and
	 * "app" do not.
	 */
	public HashMap getRegionSummaryForGenericID(String genericProbeId) throws Exception
	{
		HashMap result = new HashMap();
		ArrayList servers = BasePsVisitor.getActiveServers();
		for (int i = 0; i < servers.size(); i++)
		{
			String probeId = (String) servers.get(i);
			// dot > 0 skips ids that have no dot or start with one.
			int dot = probeId.lastIndexOf('.');
			if (dot > 0 && probeId.substring(0, dot).equals(genericProbeId))
				result.put(probeId, getRegionSummary(probeId));
		}
		return result;
	}

	public void resetData(String probeId) throws Exception
	{
		cai agent = agent(probeId);
		try
		{
			if (agent != null)
				agent.resetSmfData();
		}
		catch (RemoteException e)
		{
			throw lost(probeId, e);
		}
	}
}
