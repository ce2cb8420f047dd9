/*
 * Groups a list of stats under an ID fixed at construction. Its timestamp stays null until
 * resetTime stamps it with the current clock.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

public class WbiRequestSummary implements Serializable
{
    private String mOctigateID;
    private Timestamp mTime;
    private ArrayList mWbiStats = new ArrayList();

    public WbiRequestSummary(String octigateID)
    {
        mOctigateID = octigateID;
    }

    public void resetTime() { mTime = new Timestamp(System.currentTimeMillis()); }
    public Timestamp getTime() { return mTime; }
    public String getOctigateID() { return mOctigateID; }
    public ArrayList getWbiStats() { return mWbiStats; }
    /**
     * A null argument is replaced by a fresh empty list; since the field also starts non-null,
     * getWbiStats never returns null.
     */
    public void setWbiStats(ArrayList wbiStats) { mWbiStats = wbiStats == null ? new ArrayList() : wbiStats; }
}
