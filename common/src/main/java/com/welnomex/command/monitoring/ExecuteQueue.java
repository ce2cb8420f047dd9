/*
 * Serializable bean naming an execute queue with its idle and total thread counts; the setters
 * store values unchecked, so nothing here keeps the idle count at or below the total.
 */
package com.welnomex.command.monitoring;

import java.io.Serializable;

public class ExecuteQueue implements Serializable {

    private String mName;
    private int mThreadIdleCount;
    private int mThreadTotalCount;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getThreadIdleCount() {
        return mThreadIdleCount;
    }

    public void setThreadIdleCount(int threadIdleCount) {
        mThreadIdleCount = threadIdleCount;
    }

    public int getThreadTotalCount() {
        return mThreadTotalCount;
    }

    public void setThreadTotalCount(int threadTotalCount) {
        mThreadTotalCount = threadTotalCount;
    }
}
