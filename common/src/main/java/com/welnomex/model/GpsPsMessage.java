/*
 * Serializable message carrying a probe id, a thread id string, an integer type and a sampled
 * flag, each set and read through plain accessors; unset values stay null, 0 or false.
 */
package com.welnomex.model;

import java.io.Serializable;

public class GpsPsMessage implements Serializable
{
    private String mProbeId;
    private boolean mSampled;
    private String mThreadId;
    private int mType;

    public String getProbeId() { return mProbeId; }
    public void setProbeId(String probeId) { mProbeId = probeId; }
    public boolean isSampled() { return mSampled; }
    public void setSampled(boolean sampled) { mSampled = sampled; }
    public String getThreadId() { return mThreadId; }
    public void setThreadId(String threadId) { mThreadId = threadId; }
    public int getType() { return mType; }
    public void setType(int type) { mType = type; }
}
