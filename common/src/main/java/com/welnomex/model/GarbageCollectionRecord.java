/*
 * Serializable record of one garbage collection: its start and end wall-clock values, its heap
 * size and the Octigate ID it belongs to.
 */
package com.welnomex.model;

import java.io.Serializable;

public class GarbageCollectionRecord implements Serializable
{
    private long mEndWallClock;
    private long mHeapSize;
    private String mOctigateID;
    private long mStartWallClock;

    /**
     * Integer division by 1000 truncates, so a start of 2500999 gives 2500; the end value has no
     * such converted getter.
     */
    public long getStartTimeInMillis() { return mStartWallClock / 1000; }
    public long getEndWallClock() { return mEndWallClock; }
    public void setEndWallClock(long endWallClock) { mEndWallClock = endWallClock; }
    public long getHeapSize() { return mHeapSize; }
    public void setHeapSize(long heapSize) { mHeapSize = heapSize; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
    public long getStartWallClock() { return mStartWallClock; }
    public void setStartWallClock(long startWallClock) { mStartWallClock = startWallClock; }
}
