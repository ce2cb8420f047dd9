/*
 * Serializable summary of credential vault activity under one Timestamp and one Octigate ID. It
 * covers slot creation, slot deletion, credentials overall, binary credentials and user-password
 * credentials. Each is recorded as a long average time with an int count, set one by one with no
 * cross-checks, and unset values read as 0 or null.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PortalCredentialVaultRecord implements Serializable
{
    /**
     * The create-slot pair, like the delete-slot pair, is independent of the credential figures.
     */
    private long mCreateSlotAvgTime;
    private int mCreateSlotCount;
    /**
     * The overall credential average sits beside the binary and user-password averages, and
     * nothing here combines the parts into the total.
     */
    private long mCredentialAvgTime;
    private long mCredentialBinaryAvgTime;
    private int mCredentialBinaryCount;
    /**
     * Set on its own, so it need not equal mCredentialBinaryCount plus
     * mCredentialUserPasswordCount.
     */
    private int mCredentialCount;
    private long mCredentialUserPasswordAvgTime;
    private int mCredentialUserPasswordCount;
    /**
     * The caller's mutable Timestamp is kept by reference, not copied.
     */
    private Timestamp mCurrentTime;
    private long mDeleteSlotAvgTime;
    private int mDeleteSlotCount;
    private String mOctigateID;

    public long getCreateSlotAvgTime() { return mCreateSlotAvgTime; }
    public void setCreateSlotAvgTime(long createSlotAvgTime) { mCreateSlotAvgTime = createSlotAvgTime; }
    public int getCreateSlotCount() { return mCreateSlotCount; }
    public void setCreateSlotCount(int createSlotCount) { mCreateSlotCount = createSlotCount; }
    public long getCredentialAvgTime() { return mCredentialAvgTime; }
    public void setCredentialAvgTime(long credentialAvgTime) { mCredentialAvgTime = credentialAvgTime; }
    public long getCredentialBinaryAvgTime() { return mCredentialBinaryAvgTime; }
    public void setCredentialBinaryAvgTime(long credentialBinaryAvgTime) { mCredentialBinaryAvgTime = credentialBinaryAvgTime; }
    public int getCredentialBinaryCount() { return mCredentialBinaryCount; }
    public void setCredentialBinaryCount(int credentialBinaryCount) { mCredentialBinaryCount = credentialBinaryCount; }
    public int getCredentialCount() { return mCredentialCount; }
    public void setCredentialCount(int credentialCount) { mCredentialCount = credentialCount; }
    public long getCredentialUserPasswordAvgTime() { return mCredentialUserPasswordAvgTime; }
    public void setCredentialUserPasswordAvgTime(long credentialUserPasswordAvgTime) { mCredentialUserPasswordAvgTime = credentialUserPasswordAvgTime; }
    public int getCredentialUserPasswordCount() { return mCredentialUserPasswordCount; }
    public void setCredentialUserPasswordCount(int credentialUserPasswordCount) { mCredentialUserPasswordCount = credentialUserPasswordCount; }
    public Timestamp getCurrentTime() { return mCurrentTime; }
    public void setCurrentTime(Timestamp currentTime) { mCurrentTime = currentTime; }
    public long getDeleteSlotAvgTime() { return mDeleteSlotAvgTime; }
    public void setDeleteSlotAvgTime(long deleteSlotAvgTime) { mDeleteSlotAvgTime = deleteSlotAvgTime; }
    public int getDeleteSlotCount() { return mDeleteSlotCount; }
    public void setDeleteSlotCount(int deleteSlotCount) { mDeleteSlotCount = deleteSlotCount; }
    public String getOctigateID() { return mOctigateID; }
    public void setOctigateID(String octigateID) { mOctigateID = octigateID; }
}
