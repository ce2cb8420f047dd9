/*
 * Serializable bean describing one related component: its ID, admin and application server names,
 * platform, IP address and listen port. Every value is a string, stored and returned as given with
 * no checks.
 */
package com.welnomex.publish;

import java.io.Serializable;

public class DataCollectorRelationshipBean implements Serializable
{
	private String mComponentID;
	private String mAdminServer;
	private String mApplicationServer;
	private String mPlatform;
	private String mIPAddress;
	/**
	 * The port is kept as text, so callers must parse it if they need a number.
	 */
	private String mListenPortNumber;

	public String getComponentID() { return mComponentID; }
	public void setComponentID(String value) { mComponentID = value; }
	public String getAdminServer() { return mAdminServer; }
	public void setAdminServer(String value) { mAdminServer = value; }
	public String getApplicationServer() { return mApplicationServer; }
	public void setApplicationServer(String value) { mApplicationServer = value; }
	public String getPlatform() { return mPlatform; }
	public void setPlatform(String value) { mPlatform = value; }
	public String getIPAddress() { return mIPAddress; }
	public void setIPAddress(String value) { mIPAddress = value; }
	public String getListenPortNumber() { return mListenPortNumber; }
	public void setListenPortNumber(String value) { mListenPortNumber = value; }
}
