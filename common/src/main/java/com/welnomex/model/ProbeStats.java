/*
 * Serializable, cloneable set of one probe's performance figures at a given time: sessions,
 * response time, CPU use, request counts and throughput, paging rate, and free and total memory,
 * including an EDSA pair. getClone returns a field-by-field copy. That copy is complete because
 * every field is a primitive, so changing the copy never reaches the original.
 */
package com.welnomex.model;

import java.io.Serializable;

public class ProbeStats implements Serializable, Cloneable
{
    private int mActiveSessions;
    private double mAverageResponseTime;
    private double mCPUUtilization;
    /**
     * A long time value whose unit is whatever the caller passes; nothing here converts it.
     */
    private long mCurrentTime;
    /**
     * The EDSA free and total values, like the plain free and total pair, are set separately, and
     * nothing here checks that free stays within total.
     */
    private long mEDSAFreeMemory;
    private long mEDSATotalMemory;
    private long mFreeMemory;
    /**
     * The request count and the throughput are independent longs, and neither is derived from the
     * other here.
     */
    private long mNumOfRequests;
    private long mPagingRate;
    private long mRequestThroughput;
    private long mTotalMemory;

    /**
     * Object.clone succeeds because the class implements Cloneable, so the null-returning catch
     * does not run for this class; the result is an Object and needs a cast to ProbeStats.
     */
    public Object getClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public int getActiveSessions() { return mActiveSessions; }
    public void setActiveSessions(int activeSessions) { mActiveSessions = activeSessions; }
    public double getAverageResponseTime() { return mAverageResponseTime; }
    public void setAverageResponseTime(double averageResponseTime) { mAverageResponseTime = averageResponseTime; }
    public double getCPUUtilization() { return mCPUUtilization; }
    public void setCPUUtilization(double cpuUtilization) { mCPUUtilization = cpuUtilization; }
    public long getCurrentTime() { return mCurrentTime; }
    public void setCurrentTime(long currentTime) { mCurrentTime = currentTime; }
    public long getEDSAFreeMemory() { return mEDSAFreeMemory; }
    public void setEDSAFreeMemory(long edsaFreeMemory) { mEDSAFreeMemory = edsaFreeMemory; }
    public long getEDSATotalMemory() { return mEDSATotalMemory; }
    public void setEDSATotalMemory(long edsaTotalMemory) { mEDSATotalMemory = edsaTotalMemory; }
    public long getFreeMemory() { return mFreeMemory; }
    public void setFreeMemory(long freeMemory) { mFreeMemory = freeMemory; }
    public long getNumOfRequests() { return mNumOfRequests; }
    public void setNumOfRequests(long numOfRequests) { mNumOfRequests = numOfRequests; }
    public long getPagingRate() { return mPagingRate; }
    public void setPagingRate(long pagingRate) { mPagingRate = pagingRate; }
    public long getRequestThroughput() { return mRequestThroughput; }
    public void setRequestThroughput(long requestThroughput) { mRequestThroughput = requestThroughput; }
    public long getTotalMemory() { return mTotalMemory; }
    public void setTotalMemory(long totalMemory) { mTotalMemory = totalMemory; }
}
