package com.welnomex.publish;

/** Sends the WBI request statistics of the registered probes to the AA every minute. */
public class WbiStatsManager extends PortalStatsManager
{
	private static WbiStatsManager cInstance = new WbiStatsManager();

	public static WbiStatsManager getInstance()
	{
		return cInstance;
	}

	public void registerWbiProbe(String probeId)
	{
		registerPortalProbe(probeId);
	}

	public void deRegisterWbiProbe(String probeId)
	{
		deRegisterPortalProbe(probeId);
	}

	void send(StandardPsVisitor visitor)
	{
		visitor.computeWbiRequestStats();
		visitor.sendWbiRequestStatsToAA();
	}
}
