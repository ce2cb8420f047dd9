/*
 * Names a connector and holds five statistics: percent used and pool size as CynRangeStat doubles,
 * and managed connections, connections and percent maxed as CynCountStat longs. Each starts null
 * and is set independently, and the getters hand back the stored objects themselves.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import java.io.Serializable;

public class Connector implements Serializable {

    private String mName;
    /**
     * A range statistic, so it carries a double value, unlike mPercentMaxed, which is a
     * whole-number counter.
     */
    private CynRangeStat mPercentUsed;
    private CynRangeStat mPoolSize;
    private CynCountStat mNumManagedConnections;
    private CynCountStat mNumConnections;
    /**
     * Kept as a CynCountStat, so it holds a long. A percentage stored here has no fractional part,
     * and its toString prints the bare number.
     */
    private CynCountStat mPercentMaxed;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public CynRangeStat getPercentUsed() {
        return mPercentUsed;
    }

    public void setPercentUsed(CynRangeStat percentUsed) {
        mPercentUsed = percentUsed;
    }

    public CynRangeStat getPoolSize() {
        return mPoolSize;
    }

    public void setPoolSize(CynRangeStat poolSize) {
        mPoolSize = poolSize;
    }

    public CynCountStat getNumManagedConnections() {
        return mNumManagedConnections;
    }

    public void setNumManagedConnections(CynCountStat numManagedConnections) {
        mNumManagedConnections = numManagedConnections;
    }

    public CynCountStat getNumConnections() {
        return mNumConnections;
    }

    public void setNumConnections(CynCountStat numConnections) {
        mNumConnections = numConnections;
    }

    public CynCountStat getPercentMaxed() {
        return mPercentMaxed;
    }

    public void setPercentMaxed(CynCountStat percentMaxed) {
        mPercentMaxed = percentMaxed;
    }
}
