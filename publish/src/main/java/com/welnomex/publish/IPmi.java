/*
 * Base for PMI polling tasks. It holds the server info and lets a subclass subscribe to one
 * configuration property. Set the property name before calling registerPropListener, because
 * register and unregister both use it as the key.
 */
package com.welnomex.publish;

public abstract class IPmi
{
	protected IPmiServerInfo pmiServerInfo;
	protected long sleepTime;
	private String mPollingPropName;
	private IConfigCB mConfigCB;

	protected IPmi(IPmiServerInfo info)
	{
		pmiServerInfo = info;
	}

	public IPmiServerInfo getServerInfo()
	{
		return pmiServerInfo;
	}

	protected void setPmiPollingPropName(String name)
	{
		mPollingPropName = name;
	}

	protected String getPmiPollingPropName()
	{
		return mPollingPropName;
	}

	protected void registerPropListener()
	{
		if (mConfigCB == null)
		{
			// Created only once; later calls do nothing until unRegisterPropListener clears it.
			mConfigCB = new IConfigCB()
			{
				public void updateProperty(String key, String value)
				{
					updatePmiProperty(key, value);
				}
			};
			Configurator.getInstance().registerConfigCB(getPmiPollingPropName(), mConfigCB);
		}
	}

	protected void unRegisterPropListener()
	{
		if (mConfigCB != null)
		{
			Configurator.getInstance().unRegisterConfigCB(getPmiPollingPropName(), mConfigCB);
			mConfigCB = null;
		}
	}

	protected void clean()
	{
		// Stopping the info also drops it from the IPmiServerInfo registry, but only if it is
		// still the registered instance.
		if (pmiServerInfo != null)
			pmiServerInfo.stop();
	}

	public void updatePmiProperty(String key, String value)
	{
	}

	public abstract void start();

	public abstract void stop();

	public abstract long getSleepTime();
}
