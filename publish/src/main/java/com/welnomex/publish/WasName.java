/*
 * Holds the identity of one monitored application server as a serializable set of plain fields,
 * with public byte codes for the platform and server type and a recorded time difference. Setters
 * store values without validation and getters return them unchanged. Only setAppServerVersion
 * derives a value, building a dotted version string from three bytes.
 */
package com.welnomex.publish;

import java.io.Serializable;

/**
 * Identity of one monitored application server. Every field starts null, zero or -1 until its
 * setter is called.
 */
public class WasName implements Serializable
{
    private static final String  COPYRIGHT = "(c) 2002-2003 Sample Vendor Ltd.\nAll Rights Reserved\n";
    /**
     * Defaults to 0, which equals none of the APPSERVER_ constants (-56 to -52), so an unset type
     * never matches a listed server type.
     */
    private byte mAppServerType;
    /**
     * Each starts null; mAppServerVersion can only be set through the three-byte setter, so once
     * set it always contains exactly two dots.
     */
    private String mAppServerVersion, mOctigateId, mAppServerName, mAdminServerName, mNodeName, mClusterName;

    /**
     * Starts at 0; the setter accepts any int without a port range check.
     */
    private int mAdminServerPort;

    /**
     * Starts as PLATFORM_UNDEFINED (100) until setPlatformType is called.
     */
    private byte platformtype = PLATFORM_UNDEFINED;
    /**
     * Platform codes run 0 to 7, and PLATFORM_UNDEFINED at 100 lies outside that range.
     */
    public static final byte PLATFORM_Z_OS = (byte) 0;
    public static final byte PLATFORM_UNDEFINED = (byte) 100;
    public static final byte PLATFORM_WIN = (byte) 1;
    public static final byte PLATFORM_AIX = (byte) 2;
    public static final byte PLATFORM_LINUX = (byte) 3;
    public static final byte PLATFORM_SOLARIS = (byte) 4;
    public static final byte PLATFORM_HPUX = (byte) 5;
    public static final byte PLATFORM_CICS = (byte) 6;
    public static final byte PLATFORM_OS400 = (byte) 7;

    /**
     * Java bytes are signed, so 200 to 204 wrap to -56 to -52. Compare against these constants,
     * never against int literals: getAppServerType() == 200 is always false.
     */
    public static final byte APPSERVER_WEBSPHERE = (byte) 200;
    public static final byte APPSERVER_WEBLOGIC = (byte) 201;
    public static final byte APPSERVER_CICS = (byte) 202;
    public static final byte APPSERVER_IMS = (byte) 203;
    public static final byte APPSERVER_ADAPTER = (byte) 204;

    /**
     * -1 in either time field means no time difference has been recorded yet.
     */
    private long timeDiff = -1;
    private long timeDiffCollectionTime = -1;

    public WasName()
    {

    }

    public long getTimeDiff()
    {
        return timeDiff;
    }

    /**
     * The two time setters are independent, so one field can be set while the other still holds
     * -1.
     */
    public void setTimeDiff(long diff)
    {
        timeDiff = diff;
    }

    public void setTimeDiffCollectionTime(long time)
    {
        timeDiffCollectionTime = time;
    }

    public long getTimeDiffCollectionTime()
    {
        return timeDiffCollectionTime;
    }

    public final String getOctigateId()
    {
        return mOctigateId;
    }

    public final void setOctigateId(String octigateId)
    {
        mOctigateId = octigateId;
    }

    public final String getAppServerVersion()
    {
        return mAppServerVersion;
    }

    /**
     * A negative component is left out but its dot is kept: (5, -1, 2) gives "5..2" and (-1, -1,
     * -1) gives "..".
     */
    public final void setAppServerVersion(byte major, byte minor, byte patch)
    {
        // Zero counts as present because the tests are >= 0, so (5, 0, 12) gives "5.0.12"; a byte
        // over 127 passed in arrives negative and is dropped.
        StringBuffer sb = new StringBuffer();
        if (major >= (byte) 0) sb.append(major);
        sb.append(".");
        if (minor >= (byte) 0) sb.append(minor);
        sb.append(".");
        if (patch >= (byte) 0) sb.append(patch);
        mAppServerVersion = sb.toString();
    }

    /**
     * Stores any byte without checking it against the APPSERVER_ constants.
     */
    public final void setAppServerType(byte appServerType)
    {
        mAppServerType = appServerType;
    }

    public final byte getAppServerType()
    {
        return mAppServerType;
    }

    public final String getClusterName()
    {
        return mClusterName;
    }

    public final void setClusterName(String clusterName)
    {
        mClusterName = clusterName;
    }

    public final String getAppServerName()
    {
        return mAppServerName;
    }

    public final void setAppServerName(String appServerName)
    {
        mAppServerName = appServerName;
    }

    public final String getAdminServerName()
    {
        return mAdminServerName;
    }

    public final void setAdminServerName(String adminServerName)
    {
        mAdminServerName = adminServerName;
    }

    public final String getNodeName()
    {
        return mNodeName;
    }

    public final void setNodeName(String nodeName)
    {
        mNodeName = nodeName;
    }

    public final int getAdminServerPort()
    {
        return mAdminServerPort;
    }

    public final void setAdminServerPort(int adminPort)
    {
        mAdminServerPort = adminPort;
    }

    /**
     * Any byte is stored as given, and passing PLATFORM_UNDEFINED restores the starting state.
     */
    public final void setPlatformType(byte platform_type)
    {
        platformtype = platform_type;
    }

    /**
     * Returns 100 until setPlatformType is called.
     */
    public final byte getPlatformType()
    {
        return platformtype;
    }
}
