/*
 * Base for visitors that receive a probe's records, plus a static registry that maps each probe ID
 * to the live visitor for that server, so other components such as PortalStatsManager can look one
 * up. Subclasses supply the abstract accessors and statistics hooks. Every registry method locks
 * the shared map.
 */
package com.welnomex.publish;

import com.welnomex.model.ExecutionContext;
import com.welnomex.model.ProbeStats;
import com.welnomex.publish.trap.PsGateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public abstract class BasePsVisitor implements IPsVisitor
{
	/**
	 * Shared counter behind createID. Each call adds one under the class lock, so the first ID
	 * handed out is 1.
	 */
	private static int cNextId = 0;
	private static HashMap cInstances = new HashMap();

	public static synchronized int createID()
	{
		return ++cNextId;
	}

	public static void addInstanceForServer(String probeId, BasePsVisitor visitor)
	{
		synchronized (cInstances)
		{
			cInstances.put(probeId, visitor);
		}
	}

	public static void releaseInstanceForServer(String probeId, BasePsVisitor visitor)
	{
		synchronized (cInstances)
		{
			// The entry is removed only when it maps to this same instance, so an old visitor
			// released late cannot evict a newer one registered under the same probe ID.
			if (cInstances.get(probeId) == visitor)
			{
				cInstances.remove(probeId);
			}
		}
	}

	public static BasePsVisitor getInstanceForServer(String probeId)
	{
		synchronized (cInstances)
		{
			return (BasePsVisitor) cInstances.get(probeId);
		}
	}

	public static ArrayList getActiveServers()
	{
		synchronized (cInstances)
		{
			// Returns a copy of the keys, so callers can iterate without holding the lock.
			return new ArrayList(cInstances.keySet());
		}
	}

	public abstract WasName getWasName();
	public abstract String getServerName();
	public abstract AaGateway getAaGateway();
	public abstract IPmi getPmiTask();
	public abstract ArrayList getMethodTrace(ExecutionContext context);
	public abstract int getActiveRequestsSize() throws Exception;
	public abstract int getNumRequests();
	public abstract int getNumRequestErrors();
	public abstract int getNumCorruptedRequests();
	public abstract int getMethodCount();
	public abstract ResourceStatsManager getResourceStatsManager() throws Exception;
	public abstract void setPmiProbeStats(double cpu, long pagingRate, int sessions, long freeMemory, long totalMemory, Properties props);
	public abstract void sendGPSRequestToAA(ArrayList trace, boolean clearedSampling, boolean gpsSampled);
	public abstract boolean isPmiAvailable();
	protected abstract ProbeStats getProbeStats();
	protected abstract void computeProbeStatsAll();
	protected abstract void computeResoureStats();
	abstract HashMap getActiveRequests() throws Exception;
	abstract PsGateway getPsGateway();
}
