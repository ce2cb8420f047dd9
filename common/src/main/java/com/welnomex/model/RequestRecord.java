/*
 * Carries the state gathered for one monitored request as a plain serializable bean. Each field is
 * written and read only through its own accessor pair, with no checks and no links between fields.
 * A field keeps Java's zero, false or null until it is set. The class declares no serial version
 * field, so Java derives one from the class shape; adding, removing or retyping a field makes
 * older serialized copies unreadable.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestRecord implements Serializable
{
    /**
     * Written through insertGPS(boolean) rather than a set-prefixed method, so JavaBeans
     * introspection finds a reader, isInsertGPS, but no writer for this property.
     */
    private boolean mInsertGPS;
    /**
     * Like mInsertGPS, this flag is written by requestSampled(boolean) with no set prefix, so bean
     * tools see it as read-only.
     */
    private boolean mRequestSampled;
    private long mAccumulatedCpuTime;
    private String mApplicationName;
    private int mClearedSample;
    private String mComplexName;
    private String mCurrentClassName;
    private String mCurrentMethodName;
    /**
     * Start and end times are stored independently; nothing here checks that the end comes after
     * the start or derives one time from the other.
     */
    private long mEndTime;
    private long mIdleTime;
    private int mLastKnownAction;
    private String mLastKnownRegion;
    /**
     * Held by reference. setMessageDataSegment stores the caller's array and the getter hands back
     * that same array, so a write through either side changes the record.
     */
    private byte[] mMessageDataSegment;
    /**
     * Raw list whose element type is not fixed here. The getter returns the stored list itself, so
     * a caller that adds to it changes this record's contents.
     */
    private ArrayList mMethodList;
    /**
     * This flag and mMethodTraceWrapped are independent booleans, and no method here reads
     * mMethodList, so whoever fills the list must keep the two flags in step with it.
     */
    private boolean mMethodTraceCorrupted;
    private boolean mMethodTraceWrapped;
    /**
     * A byte, so only values from -128 to 127 fit; a caller casting a wider int wraps anything
     * outside that range.
     */
    private byte mMonitorLevel;
    private double mMultiplier;
    private boolean mMultiServer;
    private int mMultiServerRequestType;
    private String mProbeId;
    private String mRequestName;
    private int mRequestType;
    private long mResidentTime;
    private String mServerName;
    private long mStartTime;
    private String mThreadID;
    private int mThreadType;
    private String mUrl;
    private String mUserName;

    public void insertGPS(boolean insertGPS) { mInsertGPS = insertGPS; }
    public boolean isInsertGPS() { return mInsertGPS; }
    public void requestSampled(boolean requestSampled) { mRequestSampled = requestSampled; }
    public boolean isRequestSampled() { return mRequestSampled; }
    public long getAccumulatedCpuTime() { return mAccumulatedCpuTime; }
    public void setAccumulatedCpuTime(long accumulatedCpuTime) { mAccumulatedCpuTime = accumulatedCpuTime; }
    public String getApplicationName() { return mApplicationName; }
    public void setApplicationName(String applicationName) { mApplicationName = applicationName; }
    public int getClearedSample() { return mClearedSample; }
    public void setClearedSample(int clearedSample) { mClearedSample = clearedSample; }
    public String getComplexName() { return mComplexName; }
    public void setComplexName(String complexName) { mComplexName = complexName; }
    public String getCurrentClassName() { return mCurrentClassName; }
    public void setCurrentClassName(String currentClassName) { mCurrentClassName = currentClassName; }
    public String getCurrentMethodName() { return mCurrentMethodName; }
    public void setCurrentMethodName(String currentMethodName) { mCurrentMethodName = currentMethodName; }
    public long getEndTime() { return mEndTime; }
    public void setEndTime(long endTime) { mEndTime = endTime; }
    public long getIdleTime() { return mIdleTime; }
    public void setIdleTime(long idleTime) { mIdleTime = idleTime; }
    public int getLastKnownAction() { return mLastKnownAction; }
    public void setLastKnownAction(int lastKnownAction) { mLastKnownAction = lastKnownAction; }
    public String getLastKnownRegion() { return mLastKnownRegion; }
    public void setLastKnownRegion(String lastKnownRegion) { mLastKnownRegion = lastKnownRegion; }
    public byte[] getMessageDataSegment() { return mMessageDataSegment; }
    public void setMessageDataSegment(byte[] messageDataSegment) { mMessageDataSegment = messageDataSegment; }
    public ArrayList getMethodList() { return mMethodList; }
    public void setMethodList(ArrayList methodList) { mMethodList = methodList; }
    public boolean isMethodTraceCorrupted() { return mMethodTraceCorrupted; }
    public void setMethodTraceCorrupted(boolean methodTraceCorrupted) { mMethodTraceCorrupted = methodTraceCorrupted; }
    public boolean isMethodTraceWrapped() { return mMethodTraceWrapped; }
    public void setMethodTraceWrapped(boolean methodTraceWrapped) { mMethodTraceWrapped = methodTraceWrapped; }
    public byte getMonitorLevel() { return mMonitorLevel; }
    public void setMonitorLevel(byte monitorLevel) { mMonitorLevel = monitorLevel; }
    public double getMultiplier() { return mMultiplier; }
    public void setMultiplier(double multiplier) { mMultiplier = multiplier; }
    public boolean isMultiServer() { return mMultiServer; }
    public void setMultiServer(boolean multiServer) { mMultiServer = multiServer; }
    public int getMultiServerRequestType() { return mMultiServerRequestType; }
    public void setMultiServerRequestType(int multiServerRequestType) { mMultiServerRequestType = multiServerRequestType; }
    public String getProbeId() { return mProbeId; }
    public void setProbeId(String probeId) { mProbeId = probeId; }
    public String getRequestName() { return mRequestName; }
    public void setRequestName(String requestName) { mRequestName = requestName; }
    public int getRequestType() { return mRequestType; }
    public void setRequestType(int requestType) { mRequestType = requestType; }
    public long getResidentTime() { return mResidentTime; }
    public void setResidentTime(long residentTime) { mResidentTime = residentTime; }
    public String getServerName() { return mServerName; }
    public void setServerName(String serverName) { mServerName = serverName; }
    public long getStartTime() { return mStartTime; }
    public void setStartTime(long startTime) { mStartTime = startTime; }
    public String getThreadID() { return mThreadID; }
    public void setThreadID(String threadID) { mThreadID = threadID; }
    public int getThreadType() { return mThreadType; }
    public void setThreadType(int threadType) { mThreadType = threadType; }
    public String getUrl() { return mUrl; }
    public void setUrl(String url) { mUrl = url; }
    public String getUserName() { return mUserName; }
    public void setUserName(String userName) { mUserName = userName; }
}
