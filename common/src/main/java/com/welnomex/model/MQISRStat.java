/*
 * Serializable statistics for one queue under a queue manager, holding a collection time, an
 * Octigate ID and a growing list of typed values.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MQISRStat implements Serializable
{
    private ArrayList mStats = new ArrayList();
    private long mCollectionTime;
    private String mOctigateID;
    private String mQueueMgrName;
    private String mQueueName;

    /**
     * Appends rather than replaces: each call adds a new long array of type, intValue and
     * longValue, widening the byte and the int, so two calls with type 1 leave two entries.
     */
    public void setStat(byte type, int intValue, long longValue) { mStats.add(new long[] {type, intValue, longValue}); }
    /**
     * Returns the internal list itself, so callers see later additions, and their own changes
     * alter this object.
     */
    public List getStats() { return mStats; }
    public long getCollectionTime() { return mCollectionTime; }
    public void setCollectionTime(long collectionTime) { mCollectionTime = collectionTime; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
    public String getQueueMgrName() { return mQueueMgrName; }
    public void setQueueMgrName(String queueMgrName) { mQueueMgrName = queueMgrName; }
    public String getQueueName() { return mQueueName; }
    public void setQueueName(String queueName) { mQueueName = queueName; }
}
