/*
 * Serializable bean with the JRE's maximum and minimum heap sizes as longs, stored as given with
 * no unit conversion and no check that the minimum stays below the maximum.
 */
package com.welnomex.command.runtime;

import java.io.Serializable;

public class JREInfo implements Serializable {

    private long mMaximumHeapSize;
    private long mMinimumHeapSize;

    public long getMaximumHeapSize() {
        return mMaximumHeapSize;
    }

    public void setMaximumHeapSize(long maximumHeapSize) {
        mMaximumHeapSize = maximumHeapSize;
    }

    public long getMinimumHeapSize() {
        return mMinimumHeapSize;
    }

    public void setMinimumHeapSize(long minimumHeapSize) {
        mMinimumHeapSize = minimumHeapSize;
    }
}
