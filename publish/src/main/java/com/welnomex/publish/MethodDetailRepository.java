/*
 * Per-probe map from method ID to MethodDetail, plus a static registry of repositories keyed by
 * probe ID. Release removes a registry entry only when it still maps to the same repository.
 */
package com.welnomex.publish;

import java.util.HashMap;

public class MethodDetailRepository
{
	private static HashMap cInstances = new HashMap();
	private HashMap mDetails = new HashMap();
	private String mProbeId;

	public MethodDetailRepository()
	{
	}

	public void setProbeComponentId(String probeId)
	{
		mProbeId = probeId;
	}

	public static void setInstanceForServer(String probeId, MethodDetailRepository r)
	{
		synchronized (cInstances)
		{
			cInstances.put(probeId, r);
		}
	}

	public static void releaseInstanceForServer(String probeId, MethodDetailRepository r)
	{
		synchronized (cInstances)
		{
			if (cInstances.get(probeId) == r)
				cInstances.remove(probeId);
		}
	}

	public synchronized void setMethodDetail(int methodId, MethodDetail md)
	{
		mDetails.put(new Integer(methodId), md);
	}

	public synchronized void removeMethodDetail(Integer methodId)
	{
		// Integer keys compare by value, so this matches entries stored through setMethodDetail.
		mDetails.remove(methodId);
	}

	public synchronized MethodDetail getMethodDetail(int methodId)
	{
		return (MethodDetail) mDetails.get(new Integer(methodId));
	}

	public synchronized void clean()
	{
		mDetails.clear();
	}

	public static String GetFullName(MethodDetail md)
	{
		// A null argument gives null; class a.B with method run gives a.B.run.
		if (md == null)
			return null;
		return md.getClassName() + "." + md.getMethodName();
	}
}
