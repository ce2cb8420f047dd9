/*
 * Serializable bean naming a related agent's admin server, application server, IP address and
 * platform, all plain strings stored and returned unchanged.
 */
package com.welnomex.publish;

import java.io.Serializable;

public class PMIAgentRelationshipBean implements Serializable
{
	/**
	 * Unlike the archive and data collector beans, this one holds no component ID or port.
	 */
	private String mAdminServer;
	private String mApplicationServer;
	private String mIPAddress;
	private String mPlatform;

	public String getAdminServer() { return mAdminServer; }
	public void setAdminServer(String value) { mAdminServer = value; }
	public String getApplicationServer() { return mApplicationServer; }
	public void setApplicationServer(String value) { mApplicationServer = value; }
	public String getIPAddress() { return mIPAddress; }
	public void setIPAddress(String value) { mIPAddress = value; }
	public String getPlatform() { return mPlatform; }
	public void setPlatform(String value) { mPlatform = value; }
}
