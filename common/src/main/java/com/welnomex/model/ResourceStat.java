/*
 * Holds a type and a name fixed at construction, plus an average response time and a count that
 * callers set separately. Nothing here recomputes the average when the count changes.
 */
package com.welnomex.model;

import java.io.Serializable;

public class ResourceStat implements Serializable
{
    private byte mType;
    private String mName;
    private long mAvgRespTime;
    private int mCount;

    public ResourceStat(byte type, String name)
    {
        mType = type;
        mName = name;
    }

    public byte getType() { return mType; }
    public String getName() { return mName; }
    public long getAvgRespTime() { return mAvgRespTime; }
    public void setAvgRespTime(long avgRespTime) { mAvgRespTime = avgRespTime; }
    public int getCount() { return mCount; }
    public void setCount(int count) { mCount = count; }
}
