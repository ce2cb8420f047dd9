/*
 * Serializable view bean describing one server: its identity, network location, start time, kernel
 * settings, limits and three lists of relationships. Every property has a plain getter and setter
 * with no checks or copying.
 */
package com.welnomex.publish;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PublishServerViewBean implements Serializable
{
	/**
	 * Every property stays null until set, since no constructor fills any of them.
	 */
	private String mComponentID;
	private String mPlatform;
	private String mIPAddress;
	/**
	 * Port, timeout, sampling frequency and buffer size are held as text, so any parsing or
	 * validation is up to callers.
	 */
	private String mPortNumber;
	/**
	 * The Date is kept by reference, so changing that object after setStartTime changes what
	 * getStartTime returns.
	 */
	private Date mStartTime;
	private String mKernelCodebase;
	private String mConnectedKernel;
	private String mSecurityPolicyFile;
	private String mTimeoutLimit;
	private String mSamplingFrequency;
	private String mBufferSize;
	/**
	 * These raw lists are stored and returned by reference. Nothing checks their element types,
	 * and changing a returned list changes the bean.
	 */
	private ArrayList mDCRelationships;
	private ArrayList mPMIAgentRelationships;
	private ArrayList mAARelationships;

	public String getComponentID() { return mComponentID; }
	public void setComponentID(String value) { mComponentID = value; }
	public String getPlatform() { return mPlatform; }
	public void setPlatform(String value) { mPlatform = value; }
	public String getIPAddress() { return mIPAddress; }
	public void setIPAddress(String value) { mIPAddress = value; }
	public String getPortNumber() { return mPortNumber; }
	public void setPortNumber(String value) { mPortNumber = value; }
	public Date getStartTime() { return mStartTime; }
	public void setStartTime(Date value) { mStartTime = value; }
	public String getKernelCodebase() { return mKernelCodebase; }
	public void setKernelCodebase(String value) { mKernelCodebase = value; }
	public String getConnectedKernel() { return mConnectedKernel; }
	public void setConnectedKernel(String value) { mConnectedKernel = value; }
	public String getSecurityPolicyFile() { return mSecurityPolicyFile; }
	public void setSecurityPolicyFile(String value) { mSecurityPolicyFile = value; }
	public String getTimeoutLimit() { return mTimeoutLimit; }
	public void setTimeoutLimit(String value) { mTimeoutLimit = value; }
	public String getSamplingFrequency() { return mSamplingFrequency; }
	public void setSamplingFrequency(String value) { mSamplingFrequency = value; }
	public String getBufferSize() { return mBufferSize; }
	public void setBufferSize(String value) { mBufferSize = value; }
	public ArrayList getDCRelationships() { return mDCRelationships; }
	public void setDCRelationships(ArrayList value) { mDCRelationships = value; }
	public ArrayList getPMIAgentRelationships() { return mPMIAgentRelationships; }
	public void setPMIAgentRelationships(ArrayList value) { mPMIAgentRelationships = value; }
	public ArrayList getAARelationships() { return mAARelationships; }
	public void setAARelationships(ArrayList value) { mAARelationships = value; }
}
