/*
 * Serializable snapshot of ejb and servlet execution counts at a given time, all fixed by the
 * constructor, with the time held by reference to the caller's mutable Date.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.Date;

public class PmiActivityRecord implements Serializable
{
    private Date mTime;
    private long mEjbExecutionCount;
    private long mServletExecutionCount;

    public PmiActivityRecord(Date time, long ejbExecutionCount, long servletExecutionCount)
    {
        mTime = time;
        mEjbExecutionCount = ejbExecutionCount;
        mServletExecutionCount = servletExecutionCount;
    }

    public Date getTime() { return mTime; }
}
