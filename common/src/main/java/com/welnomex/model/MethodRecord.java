/*
 * Serializable timing record for one method. Its type is fixed at construction, its class and
 * method names are set together, and it also holds elapsed wall-clock and CPU values plus the
 * execution context, ids, sequence and thread number it belongs to.
 */
package com.welnomex.model;

import java.io.Serializable;

public class MethodRecord implements Serializable
{
    /**
     * Set only by the constructor; with no setter, the type cannot change after creation.
     */
    private int mMethodType;
    private long mElapsedClock;
    private String mClassName;
    private String mMethodName;
    private long mElapsedCpu;
    private ExecutionContext mExecutionContext;
    private int mMethodID;
    private int mSeq;
    private int mThreadID;

    public MethodRecord(int methodType)
    {
        mMethodType = methodType;
    }

    public int getMethodType() { return mMethodType; }
    /**
     * Computed in long arithmetic, so sec 2 with usec 40 gives 2000040; a usec of 1000000 or more
     * rolls into extra seconds.
     */
    public void setElapsedClock(int sec, int usec) { mElapsedClock = sec * 1000000L + usec; }
    public void setElapsedClock(long microSeconds) { mElapsedClock = microSeconds; }
    public long getElapsedClock() { return mElapsedClock; }
    /**
     * Truncating division by 1000 of the elapsed value, so 2000040 gives 2000 and anything under
     * 1000 gives 0.
     */
    public long getTimeMillis() { return mElapsedClock / 1000; }

    /**
     * Sets both names in one call, so a record never carries a class name paired with a method
     * name from a different call.
     */
    public void setMethodDetail(String className, String methodName)
    {
        mClassName = className;
        mMethodName = methodName;
    }

    public String getClassName() { return mClassName; }
    public String getMethodName() { return mMethodName; }
    public long getElapsedCpu() { return mElapsedCpu; }
    public void setElapsedCpu(long elapsedCpu) { mElapsedCpu = elapsedCpu; }
    public ExecutionContext getExecutionContext() { return mExecutionContext; }
    public void setExecutionContext(ExecutionContext executionContext) { mExecutionContext = executionContext; }
    public int getMethodID() { return mMethodID; }
    public void setMethodID(int methodID) { mMethodID = methodID; }
    public int getSeq() { return mSeq; }
    public void setSeq(int seq) { mSeq = seq; }
    public int getThreadID() { return mThreadID; }
    public void setThreadID(int threadID) { mThreadID = threadID; }
}
