/*
 * Holds a named pool's active and free connection counts exactly as a caller sets them. The two
 * counts are stored independently, so neither their sum nor any bound between them is checked
 * here. The pool name stays null until it is set.
 */
package com.welnomex.weblogic.monitoring;

import java.io.Serializable;

public class ConnectorPool implements Serializable {

    private int mActiveConnectionsCurrentCount;
    private int mFreeConnectionsCurrentCount;
    private String mPoolName;

    public int getActiveConnectionsCurrentCount() {
        return mActiveConnectionsCurrentCount;
    }

    public void setActiveConnectionsCurrentCount(int activeConnectionsCurrentCount) {
        mActiveConnectionsCurrentCount = activeConnectionsCurrentCount;
    }

    public int getFreeConnectionsCurrentCount() {
        return mFreeConnectionsCurrentCount;
    }

    public void setFreeConnectionsCurrentCount(int freeConnectionsCurrentCount) {
        mFreeConnectionsCurrentCount = freeConnectionsCurrentCount;
    }

    public String getPoolName() {
        return mPoolName;
    }

    public void setPoolName(String poolName) {
        mPoolName = poolName;
    }
}
