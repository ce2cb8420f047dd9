/*
 * Serializable bean holding one performance summary of a server: CPU and JVM CPU figures, free and
 * total memory, paging rate, session and execution counts, free-form properties and the connection
 * pools. Each getter returns exactly what its setter stored; nothing is computed or validated
 * here, so, for example, free memory is not checked against total memory.
 */
package com.welnomex.command.monitoring;

import java.io.Serializable;
import java.util.Properties;

public class PerfSummary implements Serializable {

    /**
     * Starts as an empty array rather than null, so a summary whose pools were never set can be
     * looped over directly; setConnectionPools can still store null.
     */
    private ConnectionPoolInfo[] mConnectionPools = new ConnectionPoolInfo[0];
    private double mCPUUtilization;
    private long mFreeMemory;
    private double mJVMCPUTime;
    private long mPagingRate;
    /**
     * Starts as null, unlike the pools array, so callers must check for null before reading
     * properties.
     */
    private Properties mProperties;
    private int mSessionCount;
    /**
     * The execution totals are longs, so large counts do not wrap as an int would past 2147483647.
     */
    private long mTotalEJBExecutionCount;
    private long mTotalMemory;
    private long mTotalServletExecutionCount;

    public ConnectionPoolInfo[] getConnectionPools() {
        return mConnectionPools;
    }

    public void setConnectionPools(ConnectionPoolInfo[] connectionPools) {
        mConnectionPools = connectionPools;
    }

    public double getCPUUtilization() {
        return mCPUUtilization;
    }

    public void setCPUUtilization(double value) {
        mCPUUtilization = value;
    }

    public long getFreeMemory() {
        return mFreeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        mFreeMemory = freeMemory;
    }

    public double getJVMCPUTime() {
        return mJVMCPUTime;
    }

    public void setJVMCPUTime(double value) {
        mJVMCPUTime = value;
    }

    public long getPagingRate() {
        return mPagingRate;
    }

    public void setPagingRate(long pagingRate) {
        mPagingRate = pagingRate;
    }

    public Properties getProperties() {
        return mProperties;
    }

    public void setProperties(Properties properties) {
        mProperties = properties;
    }

    public int getSessionCount() {
        return mSessionCount;
    }

    public void setSessionCount(int sessionCount) {
        mSessionCount = sessionCount;
    }

    public long getTotalEJBExecutionCount() {
        return mTotalEJBExecutionCount;
    }

    public void setTotalEJBExecutionCount(long totalEJBExecutionCount) {
        mTotalEJBExecutionCount = totalEJBExecutionCount;
    }

    public long getTotalMemory() {
        return mTotalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        mTotalMemory = totalMemory;
    }

    public long getTotalServletExecutionCount() {
        return mTotalServletExecutionCount;
    }

    public void setTotalServletExecutionCount(long totalServletExecutionCount) {
        mTotalServletExecutionCount = totalServletExecutionCount;
    }
}
