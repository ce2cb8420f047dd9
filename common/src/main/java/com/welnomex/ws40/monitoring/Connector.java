/*
 * Names a connector and holds two counters, managed connections and connections, each a
 * CynCountStat that stays null until set, so readers must allow for null. The getters return the
 * stored counter objects, so calling setCount on one changes what this connector reports.
 */
package com.welnomex.ws40.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import java.io.Serializable;

public class Connector implements Serializable {

    private CynCountStat mNumManagedConnections;
    private CynCountStat mNumConnections;
    private String mName;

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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
