/*
 * Serializable holder of one related component's ID, platform, IP address and listen port, all
 * kept as plain strings and set and read through bean accessors.
 */
package com.welnomex.publish;

import java.io.Serializable;

public class ArchiveAgentRelationshipBean implements Serializable
{
	private String mComponentID;
	/**
	 * The port is stored as text, so nothing here checks that it is numeric.
	 */
	private String mListenPortNumber;
	private String mPlatform;
	private String mIPAddress;

	public String getComponentID() { return mComponentID; }
	public void setComponentID(String value) { mComponentID = value; }
	public String getListenPortNumber() { return mListenPortNumber; }
	public void setListenPortNumber(String value) { mListenPortNumber = value; }
	public String getPlatform() { return mPlatform; }
	public void setPlatform(String value) { mPlatform = value; }
	public String getIPAddress() { return mIPAddress; }
	public void setIPAddress(String value) { mIPAddress = value; }
}
