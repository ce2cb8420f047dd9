/*
 * Per-server information tied to a WasName, plus a static registry keyed by octigate ID and an
 * archive of records kept newest first. Constructing an instance registers it and replaces any
 * earlier one for the same ID. stop unregisters it only if it is still the registered instance.
 */
package com.welnomex.publish;

import java.util.ArrayList;
import java.util.HashMap;

public class IPmiServerInfo
{
	private static final int MAX_ARCHIVE = 60;
	private static HashMap cInstances = new HashMap();
	private WasName mWasName;
	private ArrayList mArchive = new ArrayList();

	public IPmiServerInfo(WasName wasName)
	{
		mWasName = wasName;
		synchronized (cInstances)
		{
			cInstances.put(wasName.getOctigateId(), this);
		}
	}

	public static IPmiServerInfo getInstanceForServer(String octigateId)
	{
		synchronized (cInstances)
		{
			return (IPmiServerInfo) cInstances.get(octigateId);
		}
	}

	public WasName getWasName()
	{
		return mWasName;
	}

	public String getOctigateId()
	{
		return mWasName.getOctigateId();
	}

	public String getAdminServerName()
	{
		return mWasName.getAdminServerName();
	}

	public String getAppServerName()
	{
		return mWasName.getAppServerName();
	}

	public String getNodeName()
	{
		return mWasName.getNodeName();
	}

	public int getPortNumber()
	{
		return mWasName.getAdminServerPort();
	}

	public long getSleepTime()
	{
		// Fixed at 60 for every server.
		return 60;
	}

	public synchronized ArrayList getPmiInfoArchive()
	{
		// Returns the list itself, not a copy.
		return mArchive;
	}

	public synchronized void addToArchive(Object record)
	{
		// The newest record goes to index 0. Once a 61st record is added, the oldest one at the
		// end is dropped, keeping MAX_ARCHIVE entries.
		mArchive.add(0, record);
		while (mArchive.size() > MAX_ARCHIVE)
		{
			mArchive.remove(mArchive.size() - 1);
		}
	}

	public void stop()
	{
		synchronized (cInstances)
		{
			if (cInstances.get(getOctigateId()) == this)
				cInstances.remove(getOctigateId());
		}
	}
}
