/*
 * Wraps one long counter so it can be serialized. toString prints just the number, so a count of
 * 42 gives "42".
 */
package com.welnomex.was.monitoring;

import java.io.Serializable;

public class CynCountStat implements Serializable {

    private long mCount;

    public long getCount() {
        return mCount;
    }

    public void setCount(long count) {
        mCount = count;
    }

    public String toString() {
        return String.valueOf(mCount);
    }
}
