/*
 * Carries one day's counters for a probe as a serializable bean: EJB, servlet and transaction
 * volumes, the probe's ID and start time, a midnight-polling flag and an XML text. Each value is
 * set and read on its own.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.Date;

public class SmfDailyRecord implements Serializable
{
    /**
     * java.util.Date is mutable and is stored by reference. Changing the Date passed to setDate,
     * or the one returned by getDate, changes this record as well; the same holds for
     * mProbeStartTime.
     */
    private Date mDate;
    /**
     * The volumes are separate longs that stay 0 until set. No method here sums them or relates
     * one to another.
     */
    private long mEjbVolume;
    private boolean mMidNightPolling;
    private String mProbeID;
    private Date mProbeStartTime;
    private long mServletVolume;
    private long mTransactionVolume;
    private String mXmlString;

    public Date getDate() { return mDate; }
    public void setDate(Date date) { mDate = date; }
    public long getEjbVolume() { return mEjbVolume; }
    public void setEjbVolume(long ejbVolume) { mEjbVolume = ejbVolume; }
    public boolean isMidNightPolling() { return mMidNightPolling; }
    public void setMidNightPolling(boolean midNightPolling) { mMidNightPolling = midNightPolling; }
    public String getProbeID() { return mProbeID; }
    public void setProbeID(String probeID) { mProbeID = probeID; }
    public Date getProbeStartTime() { return mProbeStartTime; }
    public void setProbeStartTime(Date probeStartTime) { mProbeStartTime = probeStartTime; }
    public long getServletVolume() { return mServletVolume; }
    public void setServletVolume(long servletVolume) { mServletVolume = servletVolume; }
    public long getTransactionVolume() { return mTransactionVolume; }
    public void setTransactionVolume(long transactionVolume) { mTransactionVolume = transactionVolume; }
    public String getXmlString() { return mXmlString; }
    public void setXmlString(String xmlString) { mXmlString = xmlString; }
}
