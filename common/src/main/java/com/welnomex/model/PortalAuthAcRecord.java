/*
 * Serializable summary row holding a count and an average response time under an integer record
 * type, stamped with a Timestamp and an Octigate ID.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PortalAuthAcRecord implements Serializable
{
    /**
     * Stored as supplied; nothing here derives it from mCount.
     */
    private long mAvgResponseTime;
    private int mCount;
    /**
     * The caller's mutable Timestamp is kept by reference, not copied.
     */
    private Timestamp mCurrentTime;
    private String mOctigateID;
    private int mRecordType;

    public long getAvgResponseTime() { return mAvgResponseTime; }
    public void setAvgResponseTime(long avgResponseTime) { mAvgResponseTime = avgResponseTime; }
    public int getCount() { return mCount; }
    public void setCount(int count) { mCount = count; }
    public Timestamp getCurrentTime() { return mCurrentTime; }
    public void setCurrentTime(Timestamp currentTime) { mCurrentTime = currentTime; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
    public int getRecordType() { return mRecordType; }
    public void setRecordType(int recordType) { mRecordType = recordType; }
}
