/*
 * Serializable snapshot of throughput and serialization and deserialization response-time counters
 * at a given time, all fixed by the constructor, with the Date held by the caller's reference, so
 * later changes to it show here.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.Date;

public class PmiThroughputRecord implements Serializable
{
    private Date mTime;
    private long mDoVerbFor;
    private long mPollForEvents;
    private long mSerializationRespTime;
    private long mDeserializationRespTime;

    public PmiThroughputRecord(Date time, long doVerbFor, long pollForEvents, long serializationRespTime, long deserializationRespTime)
    {
        mTime = time;
        mDoVerbFor = doVerbFor;
        mPollForEvents = pollForEvents;
        mSerializationRespTime = serializationRespTime;
        mDeserializationRespTime = deserializationRespTime;
    }

    public Date getTime() { return mTime; }
}
