/*
 * Serializable holder for one asynchronous message's timing, routing names, identifiers, flag
 * words, return and status codes and raw byte payloads. It is filled field by field through
 * setters and read back through matching getters. No field is validated or derived from another,
 * and the two-argument wall-clock setter is the only conversion: it folds seconds and microseconds
 * into one microsecond count. Unset fields keep Java defaults, which are zero for numbers and null
 * for strings and arrays.
 */
package com.welnomex.model;

import java.io.Serializable;

public class AsyncMessageEvent implements Serializable
{
    /**
     * Microsecond total, either combined by the two-argument setter or stored as passed;
     * getWallClockInMicroSecond returns it unchanged.
     */
    private long mWallClock;
    /**
     * Stored exactly as given; unlike the wall clock, it has no seconds-and-microseconds setter.
     */
    private long mCpuClock;
    private String mDestinationMSNAME;
    private String mDestinationName;
    /**
     * A short, so only -32768 to 32767 fit; the same applies to mSourceSID.
     */
    private short mDestinationSID;
    private String mErrorKey;
    /**
     * The flag words here and in mLRFlags, mPRFlags and mTRFlags are plain ints, each stored as
     * given and never combined with the others.
     */
    private int mFlags;
    private int mLRFlags;
    private String mMemberName;
    /**
     * Each byte-array field keeps the caller's array reference, so later changes the caller makes
     * to that array show through this event, and the getter hands out the same array rather than a
     * copy.
     */
    private byte[] mMessageControlInformation;
    private byte[] mMessageData;
    private byte mModLevel;
    private String mNetworkQualifiedLUNAME;
    private String mOctigateID;
    private String mOriginatingTerminalName;
    private int mPRFlags;
    private int mRequestType;
    /**
     * The int return code and the string status code are set independently, and nothing here keeps
     * them consistent with each other.
     */
    private int mReturnCode;
    private String mSourceMSNAME;
    private short mSourceSID;
    private byte[] mStateData;
    private String mStatusCode;
    private String mTagID;
    private String mTPIPEName;
    private String mTransactionCode;
    private int mTRFlags;
    private byte[] mUserData;
    private String mUserID;

    /**
     * The multiply is done in long because 1000000L widens sec first, so sec 3000 gives 3000000000
     * with no int overflow, and sec 3 with usec 250000 gives 3250000. usec is not range-checked,
     * so usec 1500000 adds a full extra second.
     */
    public void setWallClock(int sec, int usec) { mWallClock = sec * 1000000L + usec; }
    public void setWallClock(long microSeconds) { mWallClock = microSeconds; }
    public long getWallClockInMicroSecond() { return mWallClock; }
    public long getCpuClock() { return mCpuClock; }
    public void setCpuClock(long cpuClock) { mCpuClock = cpuClock; }
    public String getDestinationMSNAME() { return mDestinationMSNAME; }
    public void setDestinationMSNAME(String destinationMSNAME) { mDestinationMSNAME = destinationMSNAME; }
    public String getDestinationName() { return mDestinationName; }
    public void setDestinationName(String destinationName) { mDestinationName = destinationName; }
    public short getDestinationSID() { return mDestinationSID; }
    public void setDestinationSID(short destinationSID) { mDestinationSID = destinationSID; }
    public String getErrorKey() { return mErrorKey; }
    public void setErrorKey(String errorKey) { mErrorKey = errorKey; }
    public int getFlags() { return mFlags; }
    public void setFlags(int flags) { mFlags = flags; }
    public int getLRFlags() { return mLRFlags; }
    public void setLRFlags(int lrFlags) { mLRFlags = lrFlags; }
    public String getMemberName() { return mMemberName; }
    public void setMemberName(String memberName) { mMemberName = memberName; }
    public byte[] getMessageControlInformation() { return mMessageControlInformation; }
    public void setMessageControlInformation(byte[] messageControlInformation) { mMessageControlInformation = messageControlInformation; }
    public byte[] getMessageData() { return mMessageData; }
    public void setMessageData(byte[] messageData) { mMessageData = messageData; }
    public byte getModLevel() { return mModLevel; }
    public void setModLevel(byte modLevel) { mModLevel = modLevel; }
    public String getNetworkQualifiedLUNAME() { return mNetworkQualifiedLUNAME; }
    public void setNetworkQualifiedLUNAME(String networkQualifiedLUNAME) { mNetworkQualifiedLUNAME = networkQualifiedLUNAME; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
    public String getOriginatingTerminalName() { return mOriginatingTerminalName; }
    public void setOriginatingTerminalName(String originatingTerminalName) { mOriginatingTerminalName = originatingTerminalName; }
    public int getPRFlags() { return mPRFlags; }
    public void setPRFlags(int prFlags) { mPRFlags = prFlags; }
    public int getRequestType() { return mRequestType; }
    public void setRequestType(int requestType) { mRequestType = requestType; }
    public int getReturnCode() { return mReturnCode; }
    public void setReturnCode(int returnCode) { mReturnCode = returnCode; }
    public String getSourceMSNAME() { return mSourceMSNAME; }
    public void setSourceMSNAME(String sourceMSNAME) { mSourceMSNAME = sourceMSNAME; }
    public short getSourceSID() { return mSourceSID; }
    public void setSourceSID(short sourceSID) { mSourceSID = sourceSID; }
    public byte[] getStateData() { return mStateData; }
    public void setStateData(byte[] stateData) { mStateData = stateData; }
    public String getStatusCode() { return mStatusCode; }
    public void setStatusCode(String statusCode) { mStatusCode = statusCode; }
    public String getTagID() { return mTagID; }
    public void setTagID(String tagID) { mTagID = tagID; }
    public String getTPIPEName() { return mTPIPEName; }
    public void setTPIPEName(String tpipeName) { mTPIPEName = tpipeName; }
    public String getTransactionCode() { return mTransactionCode; }
    public void setTransactionCode(String transactionCode) { mTransactionCode = transactionCode; }
    public int getTRFlags() { return mTRFlags; }
    public void setTRFlags(int trFlags) { mTRFlags = trFlags; }
    public byte[] getUserData() { return mUserData; }
    public void setUserData(byte[] userData) { mUserData = userData; }
    public String getUserID() { return mUserID; }
    public void setUserID(String userID) { mUserID = userID; }
}
