/*
 * Serializable request header sent by pe. The query type, octigate ID and thread ID are fixed at
 * construction, while the passport, visa and payload object can be set later.
 */
package com.welnomex.publish;

public class QueryHeader implements QueryHeaderIntf
{
	private int mQueryType;
	private String mOctigateId;
	/**
	 * pe.changeLogLevel puts the log level here, as text.
	 */
	private String mThreadId;
	private String mPassport;
	private String mVisa;
	private Object mObject;

	public QueryHeader(int queryType, String octigateId, String threadId)
	{
		mQueryType = queryType;
		mOctigateId = octigateId;
		mThreadId = threadId;
	}

	public int getQueryType() { return mQueryType; }
	public String getOctigateId() { return mOctigateId; }
	public String getThreadId() { return mThreadId; }
	public String getPassport() { return mPassport; }
	public String getVisa() { return mVisa; }
	public Object getObject() { return mObject; }
	public void setPassport(String passport) { mPassport = passport; }
	public void setVisa(String visa) { mVisa = visa; }
	public void setObject(Object object) { mObject = object; }
}
