/*
 * Serializable summary that holds lists of portal and portlet statistics for one Octigate ID,
 * stamped with a time.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

public class PortalRequestSummary implements Serializable
{
    private String mOctigateID;
    private Timestamp mTime;
    private ArrayList mPortalStats;
    private ArrayList mPortletStats;

    /**
     * Only the id is set here; the time and both lists stay null until resetTime and the setters
     * are called.
     */
    public PortalRequestSummary(String octigateID)
    {
        mOctigateID = octigateID;
    }

    /**
     * Stamps the current system time in milliseconds, and calling it again overwrites the earlier
     * stamp.
     */
    public void resetTime() { mTime = new Timestamp(System.currentTimeMillis()); }
    public Timestamp getTime() { return mTime; }
    public String getOctigateID() { return mOctigateID; }
    public ArrayList getPortalStats() { return mPortalStats; }
    /**
     * Keeps the caller's list rather than a copy, and the same holds for the portlet list.
     */
    public void setPortalStats(ArrayList portalStats) { mPortalStats = portalStats; }
    public ArrayList getPortletStats() { return mPortletStats; }
    public void setPortletStats(ArrayList portletStats) { mPortletStats = portletStats; }
}
