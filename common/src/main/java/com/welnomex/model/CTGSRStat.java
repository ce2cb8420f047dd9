/*
 * Serializable statistics row naming a gateway, a server, a program and an Octigate ID, with a
 * count, an average time and a collection time, all set and read through plain accessors with no
 * checks.
 */
package com.welnomex.model;

import java.io.Serializable;

public class CTGSRStat implements Serializable
{
    /**
     * Stored as supplied; nothing here derives it from mCount or checks it against the count.
     */
    private long mAvgTime;
    private long mCollectionTime;
    /**
     * An int, so counts above 2147483647 cannot be held; it is stored as given.
     */
    private int mCount;
    private String mGateWayName;
    private String mOctigateID;
    private String mProgramName;
    private String mServerName;

    public long getAvgTime() { return mAvgTime; }
    public void setAvgTime(long avgTime) { mAvgTime = avgTime; }
    public long getCollectionTime() { return mCollectionTime; }
    public void setCollectionTime(long collectionTime) { mCollectionTime = collectionTime; }
    public int getCount() { return mCount; }
    public void setCount(int count) { mCount = count; }
    public String getGateWayName() { return mGateWayName; }
    public void setGateWayName(String gateWayName) { mGateWayName = gateWayName; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
    public String getProgramName() { return mProgramName; }
    public void setProgramName(String programName) { mProgramName = programName; }
    public String getServerName() { return mServerName; }
    public void setServerName(String serverName) { mServerName = serverName; }
}
