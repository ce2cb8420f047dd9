/*
 * Singleton that builds one PMI task per octigate ID and stops any earlier task for that ID first.
 * z/OS servers get SmfServerInfo; the app server type picks an IMS, adapter or default task.
 */
package com.welnomex.publish;

import com.welnomex.publish.ims.ImsPmiTask;
import com.welnomex.publish.smf.SmfServerInfo;

import java.util.HashMap;

public class PmiTaskFactory
{
	private static PmiTaskFactory cInstance = new PmiTaskFactory();
	private HashMap mTasks = new HashMap();

	public static PmiTaskFactory getInstance()
	{
		return cInstance;
	}

	public synchronized IPmi getPmiTask(WasName wasName)
	{
		IPmi old = (IPmi) mTasks.get(wasName.getOctigateId());
		if (old != null)
			old.stop();
		IPmiServerInfo info = null;
		if (wasName.getPlatformType() == WasName.PLATFORM_Z_OS)
			info = new SmfServerInfo(wasName);
		else
			info = new IPmiServerInfo(wasName);
		IPmi task = null;
		if (wasName.getAppServerType() == WasName.APPSERVER_IMS)
			task = new ImsPmiTask(info);
		else if (wasName.getAppServerType() == WasName.APPSERVER_ADAPTER)
			task = new AdapterTask(info);
		else
			task = new PmiTask(info);
		// The map holds only the newest task for each ID.
		mTasks.put(wasName.getOctigateId(), task);
		return task;
	}
}
