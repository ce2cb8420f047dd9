/*
 * Serializable record of one monitored request step. It holds the step's wall-clock and CPU
 * timing, its execution context, identity and sequence numbers, the targets it touched (queue,
 * destination, URL, email, lookup and EIS names), a set of flags and lock contention details.
 * Values are set one at a time through setters, and the two-argument wall-clock setter is the only
 * conversion. getTimeMillis derives milliseconds from that clock. Lock contention details live in
 * a nested object created with the record and are filled through the reference returned by
 * getLockContentionDetails, since there is no setter for them.
 */
package com.welnomex.model;

import java.io.Serializable;

public class RequestLevelRecord implements Serializable
{
    /**
     * Microsecond total from setWallClock; getWallClockInMicroSecond returns it as stored, while
     * getTimeMillis truncates it.
     */
    private long mWallClock;
    private boolean mProbeSwitchLevels;
    private int mMultiServerRequestType;
    private boolean mMultipleConnectCalls;
    /**
     * Non-null from construction, and with no setter the object itself cannot be swapped; callers
     * fill its fields through the returned reference.
     */
    private LockContentionDetails mLockContentionDetails = new LockContentionDetails();
    private String mApplicationName;
    /**
     * Stored as given, with no seconds-and-microseconds form like the wall clock has.
     */
    private long mCpuClock;
    private String mDestinationName;
    private boolean mDestructiveGet;
    private String mEISName;
    private String mEmailServerUrl;
    private String mEmailSubject;
    private short mEnterExit;
    /**
     * Two records' contexts compare equal when they hold the same server name and the same thread
     * id string under ExecutionContext.equals.
     */
    private ExecutionContext mExecutionContext;
    private String mFunctionName;
    /**
     * Defaults to false, as do the other boolean flags, until set.
     */
    private boolean mIMSRecord;
    private String mLookUpName;
    /**
     * Kept by the caller's reference, and the getter returns that same array, not a copy.
     */
    private byte[] mMessageDataSegment;
    private String mMessageId;
    /**
     * The corrupted and wrapped trace flags are independent, so both may be true at once.
     */
    private boolean mMethodTraceCorrupted;
    private boolean mMethodTraceWrapped;
    private byte mModLevel;
    /**
     * A signed byte like mModLevel, so only -128 to 127 fit.
     */
    private byte mMQActionType;
    private boolean mMultiServerRequest;
    private String mOctigateID;
    private String mOperation;
    private String mOptionString;
    private String mOrigTermName;
    private String mProviderUrl;
    private String mQueueManager;
    private String mQueueName;
    private String mRequestName;
    /**
     * An int, while the nested lock details store their request type as a byte.
     */
    private int mRequestType;
    private boolean mSampled;
    private String mSelector;
    /**
     * Stored as given, and nothing here orders records by it or checks it for duplicates.
     */
    private int mSeq;
    /**
     * Held apart from the server name inside mExecutionContext, and nothing here keeps the two in
     * step.
     */
    private String mServerName;
    /**
     * A signed byte, so an int depth cast down wraps above 127: for example, 130 becomes -126.
     */
    private byte mStackDepth;
    /**
     * A separate int thread number that nothing here ties to the thread id string in
     * mExecutionContext.
     */
    private int mThreadID;
    private int mThreadType;
    private long mTimeDiff;
    private String mURL;
    private String mUserName;

    /**
     * sec * 1000000L is a long multiply, so sec 5000 gives 5000000000 without int overflow, and
     * sec 1 with usec 500 gives 1000500.
     */
    public void setWallClock(int sec, int usec) { mWallClock = sec * 1000000L + usec; }
    public void setWallClock(long microSeconds) { mWallClock = microSeconds; }
    public long getWallClockInMicroSecond() { return mWallClock; }
    /**
     * Truncates, so 1000500 microseconds gives 1000 milliseconds and sub-millisecond detail is
     * dropped.
     */
    public long getTimeMillis() { return mWallClock / 1000; }
    /**
     * The getter spells it Switched while the field and setter spell it Switch; all three refer to
     * mProbeSwitchLevels.
     */
    public boolean getProbeSwitchedLevels() { return mProbeSwitchLevels; }
    public void setProbeSwitchLevels(boolean probeSwitchLevels) { mProbeSwitchLevels = probeSwitchLevels; }
    public int getMultiServerRequestType() { return mMultiServerRequestType; }
    public boolean hasMultipleConnectCalls() { return mMultipleConnectCalls; }
    public LockContentionDetails getLockContentionDetails() { return mLockContentionDetails; }
    public String getApplicationName() { return mApplicationName; }
    public void setApplicationName(String applicationName) { mApplicationName = applicationName; }
    public long getCpuClock() { return mCpuClock; }
    public void setCpuClock(long cpuClock) { mCpuClock = cpuClock; }
    public String getDestinationName() { return mDestinationName; }
    public void setDestinationName(String destinationName) { mDestinationName = destinationName; }
    public boolean isDestructiveGet() { return mDestructiveGet; }
    public void setDestructiveGet(boolean destructiveGet) { mDestructiveGet = destructiveGet; }
    public String getEISName() { return mEISName; }
    public void setEISName(String eisName) { mEISName = eisName; }
    public String getEmailServerUrl() { return mEmailServerUrl; }
    public void setEmailServerUrl(String emailServerUrl) { mEmailServerUrl = emailServerUrl; }
    public String getEmailSubject() { return mEmailSubject; }
    public void setEmailSubject(String emailSubject) { mEmailSubject = emailSubject; }
    public short getEnterExit() { return mEnterExit; }
    public void setEnterExit(short enterExit) { mEnterExit = enterExit; }
    public ExecutionContext getExecutionContext() { return mExecutionContext; }
    public void setExecutionContext(ExecutionContext executionContext) { mExecutionContext = executionContext; }
    public String getFunctionName() { return mFunctionName; }
    public void setFunctionName(String functionName) { mFunctionName = functionName; }
    public boolean isIMSRecord() { return mIMSRecord; }
    public void setIMSRecord(boolean imsRecord) { mIMSRecord = imsRecord; }
    public String getLookUpName() { return mLookUpName; }
    public void setLookUpName(String lookUpName) { mLookUpName = lookUpName; }
    public byte[] getMessageDataSegment() { return mMessageDataSegment; }
    public void setMessageDataSegment(byte[] messageDataSegment) { mMessageDataSegment = messageDataSegment; }
    public String getMessageId() { return mMessageId; }
    public void setMessageId(String messageId) { mMessageId = messageId; }
    public boolean isMethodTraceCorrupted() { return mMethodTraceCorrupted; }
    public void setMethodTraceCorrupted(boolean methodTraceCorrupted) { mMethodTraceCorrupted = methodTraceCorrupted; }
    public boolean isMethodTraceWrapped() { return mMethodTraceWrapped; }
    public void setMethodTraceWrapped(boolean methodTraceWrapped) { mMethodTraceWrapped = methodTraceWrapped; }
    public byte getModLevel() { return mModLevel; }
    public void setModLevel(byte modLevel) { mModLevel = modLevel; }
    public byte getMQActionType() { return mMQActionType; }
    public void setMQActionType(byte mqActionType) { mMQActionType = mqActionType; }
    public boolean isMultiServerRequest() { return mMultiServerRequest; }
    public void setMultiServerRequest(boolean multiServerRequest) { mMultiServerRequest = multiServerRequest; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
    public String getOperation() { return mOperation; }
    public void setOperation(String operation) { mOperation = operation; }
    public String getOptionString() { return mOptionString; }
    public void setOptionString(String optionString) { mOptionString = optionString; }
    public String getOrigTermName() { return mOrigTermName; }
    public void setOrigTermName(String origTermName) { mOrigTermName = origTermName; }
    public String getProviderUrl() { return mProviderUrl; }
    public void setProviderUrl(String providerUrl) { mProviderUrl = providerUrl; }
    public String getQueueManager() { return mQueueManager; }
    public void setQueueManager(String queueManager) { mQueueManager = queueManager; }
    public String getQueueName() { return mQueueName; }
    public void setQueueName(String queueName) { mQueueName = queueName; }
    public String getRequestName() { return mRequestName; }
    public void setRequestName(String requestName) { mRequestName = requestName; }
    public int getRequestType() { return mRequestType; }
    public void setRequestType(int requestType) { mRequestType = requestType; }
    public boolean isSampled() { return mSampled; }
    public void setSampled(boolean sampled) { mSampled = sampled; }
    public String getSelector() { return mSelector; }
    public void setSelector(String selector) { mSelector = selector; }
    public int getSeq() { return mSeq; }
    public void setSeq(int seq) { mSeq = seq; }
    public String getServerName() { return mServerName; }
    public void setServerName(String serverName) { mServerName = serverName; }
    public byte getStackDepth() { return mStackDepth; }
    public void setStackDepth(byte stackDepth) { mStackDepth = stackDepth; }
    public int getThreadID() { return mThreadID; }
    public void setThreadID(int threadID) { mThreadID = threadID; }
    public int getThreadType() { return mThreadType; }
    public void setThreadType(int threadType) { mThreadType = threadType; }
    public long getTimeDiff() { return mTimeDiff; }
    public void setTimeDiff(long timeDiff) { mTimeDiff = timeDiff; }
    public String getURL() { return mURL; }
    public void setURL(String url) { mURL = url; }
    public String getUserName() { return mUserName; }
    public void setUserName(String userName) { mUserName = userName; }

    /**
     * Static nested, so it holds no reference to an enclosing record. It must be Serializable
     * because the record serializes this field, and a non-serializable field would fail with
     * NotSerializableException.
     */
    public static class LockContentionDetails implements Serializable
    {
        /**
         * Every field starts null or 0 until the setters are called on the instance obtained from
         * getLockContentionDetails.
         */
        private String mLockOwningApplicationName;
        private String mLockOwningClassName;
        private String mLockOwningMethodName;
        private String mLockOwningRequestName;
        /**
         * Kept as a signed byte, unlike the int mRequestType of the enclosing record, so request
         * types above 127 do not fit.
         */
        private byte mLockOwningRequestType;

        public String getLockOwningApplicationName() { return mLockOwningApplicationName; }
        public void setLockOwningApplicationName(String lockOwningApplicationName) { mLockOwningApplicationName = lockOwningApplicationName; }
        public String getLockOwningClassName() { return mLockOwningClassName; }
        public void setLockOwningClassName(String lockOwningClassName) { mLockOwningClassName = lockOwningClassName; }
        public String getLockOwningMethodName() { return mLockOwningMethodName; }
        public void setLockOwningMethodName(String lockOwningMethodName) { mLockOwningMethodName = lockOwningMethodName; }
        public String getLockOwningRequestName() { return mLockOwningRequestName; }
        public void setLockOwningRequestName(String lockOwningRequestName) { mLockOwningRequestName = lockOwningRequestName; }
        public byte getLockOwningRequestType() { return mLockOwningRequestType; }
        public void setLockOwningRequestType(byte lockOwningRequestType) { mLockOwningRequestType = lockOwningRequestType; }
    }
}
