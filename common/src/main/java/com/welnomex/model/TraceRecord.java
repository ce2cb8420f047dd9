/*
 * Records one trace point with its time in microseconds, a description, a level, an optional probe
 * ID and an ordered list of component IDs. IDs are appended to that list as the trace moves
 * through components.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceRecord implements Serializable
{
    private long mWallClock;
    private String mDescription;
    private byte mProbeLevel;
    /**
     * Starts empty, so getTraversedPath never returns null. The order of entries is the order of
     * the addToTraversedPath calls, and the getter returns the live list.
     */
    private ArrayList mTraversedPath = new ArrayList();
    private String mProbeID;

    public TraceRecord(int sec, int usec, String description, byte probeLevel)
    {
        // The L suffix makes the multiplication long; in int arithmetic, sec above 2147 would
        // overflow. For example, sec 2 and usec 500 give 2,000,500.
        mWallClock = sec * 1000000L + usec;
        mDescription = description;
        mProbeLevel = probeLevel;
    }

    public void addToTraversedPath(String componentId) { mTraversedPath.add(componentId); }
    public List getTraversedPath() { return mTraversedPath; }
    public long getWallClockInMicroSecond() { return mWallClock; }
    public String getDescription() { return mDescription; }
    public byte getProbeLevel() { return mProbeLevel; }
    public String getProbeID() { return mProbeID; }
    public void setProbeID(String probeID) { mProbeID = probeID; }
}
