/*
 * Extends the command-level ExecuteQueue with one extra int, the maximum pool size, which stays 0
 * until set.
 */
package com.welnomex.ws40.monitoring;

public class ExecuteQueue extends com.welnomex.command.monitoring.ExecuteQueue {

    private int mMaxPoolSize;

    public int getMaxPoolSize() {
        return mMaxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        mMaxPoolSize = maxPoolSize;
    }
}
