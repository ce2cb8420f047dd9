/*
 * Serializable bean describing one connection pool: its name, maximum capacity, active and waiting
 * counts, failures, average wait time and percent used. Fields start at zero or null, and each
 * getter returns exactly what its setter stored, with no checks or derived values; PerfSummary
 * holds an array of these.
 */
package com.welnomex.command.monitoring;

import java.io.Serializable;

public class ConnectionPoolInfo implements Serializable {

    private int mActiveConnectionsCount;
    private int mAverageWaitTime;
    private int mFailuresCount;
    private int mMaxCapacity;
    private String mName;
    /**
     * Kept as a double, unlike the int counts; nothing here derives it from the active count and
     * capacity.
     */
    private double mPercentUsed;
    private int mWaitersCount;

    public int getActiveConnectionsCount() {
        return mActiveConnectionsCount;
    }

    public void setActiveConnectionsCount(int activeConnectionsCount) {
        mActiveConnectionsCount = activeConnectionsCount;
    }

    public int getAverageWaitTime() {
        return mAverageWaitTime;
    }

    public void setAverageWaitTime(int averageWaitTime) {
        mAverageWaitTime = averageWaitTime;
    }

    public int getFailuresCount() {
        return mFailuresCount;
    }

    public void setFailuresCount(int failuresCount) {
        mFailuresCount = failuresCount;
    }

    public int getMaxCapacity() {
        return mMaxCapacity;
    }

    public void setMaxCapacity(int maxCapacity) {
        mMaxCapacity = maxCapacity;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getPercentUsed() {
        return mPercentUsed;
    }

    public void setPercentUsed(double percentUsed) {
        mPercentUsed = percentUsed;
    }

    public int getWaitersCount() {
        return mWaitersCount;
    }

    public void setWaitersCount(int waitersCount) {
        mWaitersCount = waitersCount;
    }
}
