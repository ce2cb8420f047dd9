/*
 * Serializable pairing of a caller-supplied map of probe statistics with a long time; the map is
 * kept by reference, so later changes to it show in this record.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.HashMap;

public class ProbeStatsRecord implements Serializable
{
    private HashMap mProbeStatsMap;
    private long mTime;

    public ProbeStatsRecord(HashMap probeStatsMap, long time)
    {
        mProbeStatsMap = probeStatsMap;
        mTime = time;
    }

    public HashMap getProbeStatsMap() { return mProbeStatsMap; }
    public long getTime() { return mTime; }
}
