/*
 * Identifies a unit of work by a server name and a thread identifier string, and can serve as a
 * hash key because equals and hashCode both use exactly those two values. A numeric form of the
 * identifier is parsed once at construction and is what getThreadId returns.
 */
package com.welnomex.model;

import java.io.Serializable;

/**
 * Key of one unit of work: probe id and thread id, or probe id and message id for asynchronous work.
 */
public class ExecutionContext implements Serializable
{
    private String mServerName;
    private String mThreadId;
    private int mThreadNumber;

    public ExecutionContext(String serverName, int threadId)
    {
        this(serverName, Integer.toString(threadId));
    }

    public ExecutionContext(String serverName, String threadId)
    {
        mServerName = serverName;
        mThreadId = threadId;
        try
        {
            mThreadNumber = Integer.parseInt(threadId);
        }
        catch (NumberFormatException e)
        {
            // Non-numeric ids such as "msg-7" fall back to 0, so distinct contexts can all report
            // thread 0, while equality still uses the original string.
            mThreadNumber = 0;
        }
    }

    public String getServerName() { return mServerName; }
    public int getThreadId() { return mThreadNumber; }

    public boolean equals(Object o)
    {
        if (!(o instanceof ExecutionContext)) return false;
        ExecutionContext other = (ExecutionContext) o;
        // Compares the thread id strings, not the parsed numbers, so "07" and "7" are different
        // contexts even though both report thread 7.
        return same(mServerName, other.mServerName) && same(mThreadId, other.mThreadId);
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        // Null parts count as 0, matching the null-tolerant equals, so equal contexts always get
        // equal hashes.
        return (mServerName == null ? 0 : mServerName.hashCode()) * 31 + (mThreadId == null ? 0 : mThreadId.hashCode());
    }

    public String toString()
    {
        return mServerName + ":" + mThreadId;
    }
}
