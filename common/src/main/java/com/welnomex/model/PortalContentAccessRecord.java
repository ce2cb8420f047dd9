/*
 * Serializable summary of four kinds of content access, each kept as a long average time with a
 * matching int count, under one Timestamp and one Octigate ID. Every pair is set independently,
 * and no average is computed here from its count.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PortalContentAccessRecord implements Serializable
{
    /**
     * The caller's mutable Timestamp is kept by reference, so later changes to it alter this
     * record.
     */
    private Timestamp mCurrentTime;
    /**
     * Accessor names double the prefix, as in getGetInputStreamAvgTime, because the field names
     * themselves start with Get.
     */
    private long mGetInputStreamAvgTime;
    /**
     * Counts are ints and are not checked against their averages, so a zero count alongside a
     * nonzero average is accepted.
     */
    private int mGetInputStreamCount;
    private long mGetMarkupAvgTime;
    private int mGetMarkupCount;
    private long mGetURLAvgTime;
    private int mGetURLCount;
    private long mIncludeAvgTime;
    private int mIncludeCount;
    private String mOctigateID;

    public Timestamp getCurrentTime() { return mCurrentTime; }
    public void setCurrentTime(Timestamp currentTime) { mCurrentTime = currentTime; }
    public long getGetInputStreamAvgTime() { return mGetInputStreamAvgTime; }
    public void setGetInputStreamAvgTime(long getInputStreamAvgTime) { mGetInputStreamAvgTime = getInputStreamAvgTime; }
    public int getGetInputStreamCount() { return mGetInputStreamCount; }
    public void setGetInputStreamCount(int getInputStreamCount) { mGetInputStreamCount = getInputStreamCount; }
    public long getGetMarkupAvgTime() { return mGetMarkupAvgTime; }
    public void setGetMarkupAvgTime(long getMarkupAvgTime) { mGetMarkupAvgTime = getMarkupAvgTime; }
    public int getGetMarkupCount() { return mGetMarkupCount; }
    public void setGetMarkupCount(int getMarkupCount) { mGetMarkupCount = getMarkupCount; }
    public long getGetURLAvgTime() { return mGetURLAvgTime; }
    public void setGetURLAvgTime(long getURLAvgTime) { mGetURLAvgTime = getURLAvgTime; }
    public int getGetURLCount() { return mGetURLCount; }
    public void setGetURLCount(int getURLCount) { mGetURLCount = getURLCount; }
    public long getIncludeAvgTime() { return mIncludeAvgTime; }
    public void setIncludeAvgTime(long includeAvgTime) { mIncludeAvgTime = includeAvgTime; }
    public int getIncludeCount() { return mIncludeCount; }
    public void setIncludeCount(int includeCount) { mIncludeCount = includeCount; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
}
