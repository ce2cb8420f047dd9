/*
 * Serializable snapshot of one probe's system, JVM, pool, session and thread measurements at a
 * timestamp, filled field by field through setters with no checks and no derived values. Counts
 * and percentages are ints, while the CPU, memory, disk and network figures are doubles, so
 * fractional values can be kept only in the latter. Unset fields read as 0, 0.0 or null.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PmiStatRecord implements Serializable
{
    /**
     * The wait time and waiter count are separate ints, and nothing here relates one to the other.
     */
    private int mAverageWaitTime;
    private int mConcurrentWaiters;
    /**
     * A java.sql.Timestamp is mutable and the setter stores the caller's reference, so changing
     * that object later changes this record's time.
     */
    private Timestamp mCurrentTime;
    private double mDiskIO;
    private double mDiskSpace;
    private int mFaults;
    /**
     * There are two separate CPU figures, this one and mSystemCPU, each stored as the double
     * given, with no range such as 0 to 100 enforced.
     */
    private double mJVMCPU;
    /**
     * Free and used JVM memory are set separately, and nothing here checks them against each other
     * or against any total.
     */
    private double mJvmFreeMemory;
    private double mJvmMemoryUsed;
    private double mNetworkIO;
    private int mNumOfSessions;
    /**
     * An int percentage that nothing here limits to 0 to 100 or computes from mPoolSize.
     */
    private int mPercentPoolUsage;
    private double mPhysicalMemory;
    private int mPoolSize;
    /**
     * The probe id is a plain string that stays null until setProbeId is called.
     */
    private String mProbeId;
    private double mProcVirtualMemory;
    private double mSystemCPU;
    /**
     * The active and maximum counts are stored independently, and nothing here keeps the active
     * count at or below the maximum.
     */
    private int mThreadPoolActiveCount;
    private int mThreadPoolMaxCount;

    public int getAverageWaitTime() { return mAverageWaitTime; }
    public void setAverageWaitTime(int averageWaitTime) { mAverageWaitTime = averageWaitTime; }
    public int getConcurrentWaiters() { return mConcurrentWaiters; }
    public void setConcurrentWaiters(int concurrentWaiters) { mConcurrentWaiters = concurrentWaiters; }
    public Timestamp getCurrentTime() { return mCurrentTime; }
    public void setCurrentTime(Timestamp currentTime) { mCurrentTime = currentTime; }
    public double getDiskIO() { return mDiskIO; }
    public void setDiskIO(double diskIO) { mDiskIO = diskIO; }
    public double getDiskSpace() { return mDiskSpace; }
    public void setDiskSpace(double diskSpace) { mDiskSpace = diskSpace; }
    public int getFaults() { return mFaults; }
    public void setFaults(int faults) { mFaults = faults; }
    public double getJVMCPU() { return mJVMCPU; }
    public void setJVMCPU(double jvmcpu) { mJVMCPU = jvmcpu; }
    public double getJvmFreeMemory() { return mJvmFreeMemory; }
    public void setJvmFreeMemory(double jvmFreeMemory) { mJvmFreeMemory = jvmFreeMemory; }
    public double getJvmMemoryUsed() { return mJvmMemoryUsed; }
    public void setJvmMemoryUsed(double jvmMemoryUsed) { mJvmMemoryUsed = jvmMemoryUsed; }
    public double getNetworkIO() { return mNetworkIO; }
    public void setNetworkIO(double networkIO) { mNetworkIO = networkIO; }
    public int getNumOfSessions() { return mNumOfSessions; }
    public void setNumOfSessions(int numOfSessions) { mNumOfSessions = numOfSessions; }
    public int getPercentPoolUsage() { return mPercentPoolUsage; }
    public void setPercentPoolUsage(int percentPoolUsage) { mPercentPoolUsage = percentPoolUsage; }
    public double getPhysicalMemory() { return mPhysicalMemory; }
    public void setPhysicalMemory(double physicalMemory) { mPhysicalMemory = physicalMemory; }
    public int getPoolSize() { return mPoolSize; }
    public void setPoolSize(int poolSize) { mPoolSize = poolSize; }
    public String getProbeId() { return mProbeId; }
    public void setProbeId(String probeId) { mProbeId = probeId; }
    public double getProcVirtualMemory() { return mProcVirtualMemory; }
    public void setProcVirtualMemory(double procVirtualMemory) { mProcVirtualMemory = procVirtualMemory; }
    public double getSystemCPU() { return mSystemCPU; }
    public void setSystemCPU(double systemCPU) { mSystemCPU = systemCPU; }
    public int getThreadPoolActiveCount() { return mThreadPoolActiveCount; }
    public void setThreadPoolActiveCount(int threadPoolActiveCount) { mThreadPoolActiveCount = threadPoolActiveCount; }
    public int getThreadPoolMaxCount() { return mThreadPoolMaxCount; }
    public void setThreadPoolMaxCount(int threadPoolMaxCount) { mThreadPoolMaxCount = threadPoolMaxCount; }
}
