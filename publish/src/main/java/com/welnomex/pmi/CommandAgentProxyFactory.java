/*
 * Caches one remote command agent per probe id. getCommandAgent returns the cached agent, or looks
 * one up by the attribute ("PPEPROBE", probeId) and caches it only when found. A KernelException
 * is logged and, like a failed match, yields null with nothing cached, so the next call retries.
 * removeCommandAgent drops an entry to force a fresh lookup. Both methods synchronize on the
 * singleton.
 */
package com.welnomex.pmi;

import com.welnomex.command.cai;
import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;

import java.util.HashMap;

public class CommandAgentProxyFactory
{
	private static Log cLog = new Log(CommandAgentProxyFactory.class);
	private static CommandAgentProxyFactory cInstance = new CommandAgentProxyFactory();
	private HashMap mAgents = new HashMap();

	public static CommandAgentProxyFactory getInstance()
	{
		return cInstance;
	}

	public synchronized cai getCommandAgent(String probeId)
	{
		cai agent = (cai) mAgents.get(probeId);
		if (agent == null)
		{
			try
			{
				ServiceProxy proxy = LookupAgentFactory.getInstance().getLookupAgent().lookup(new ServiceAttribute("PPEPROBE", probeId));
				if (proxy != null)
				{
					agent = (cai) proxy.getService();
					mAgents.put(probeId, agent);
				}
			}
			catch (KernelException e)
			{
				cLog.error("ERROR", e);
			}
		}
		return agent;
	}

	public synchronized void removeCommandAgent(String probeId)
	{
		mAgents.remove(probeId);
	}
}
