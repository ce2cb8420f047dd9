/*
 * A named, timestamped tree of numeric values: each collection holds SRData entries and child
 * collections, both in insertion order. findData and findCollection scan only direct members,
 * linearly, and return the first name match or null, so a later duplicate name is never returned.
 * toXml writes the collection element with one data element per entry, then each child's XML
 * recursively, inserting names as they are. For example, "cpu" holding ("load", 2.0) gives
 * <collection name="cpu"><data name="load" value="2"/></collection>.
 */
package com.welnomex.pmi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SRCollection implements Serializable
{
	private String mName;
	private Date mDate;
	private Date mProbeStartTime;
	private ArrayList mData = new ArrayList();
	private ArrayList mCollections = new ArrayList();

	public SRCollection(String name, Date date, Date probeStartTime)
	{
		mName = name;
		mDate = date;
		mProbeStartTime = probeStartTime;
	}

	public void addData(SRData data)
	{
		mData.add(data);
	}

	public void addCollection(SRCollection collection)
	{
		mCollections.add(collection);
	}

	public SRData findData(String name)
	{
		for (int i = 0; i < mData.size(); i++)
		{
			SRData data = (SRData) mData.get(i);
			if (data.getName().equals(name))
				return data;
		}
		return null;
	}

	public SRCollection findCollection(String name)
	{
		for (int i = 0; i < mCollections.size(); i++)
		{
			SRCollection c = (SRCollection) mCollections.get(i);
			if (c.mName.equals(name))
				return c;
		}
		return null;
	}

	public Date getDate()
	{
		return mDate;
	}

	public Date getProbeStartTime()
	{
		return mProbeStartTime;
	}

	/**
	 * The date and probe start time are not written; only names, values and nesting appear.
	 */
	public String toXml()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<collection name=\"").append(mName).append("\">");
		for (int i = 0; i < mData.size(); i++)
		{
			SRData data = (SRData) mData.get(i);
			buf.append("<data name=\"").append(data.getName()).append("\" value=\"").append(data.getString()).append("\"/>");
		}
		for (int i = 0; i < mCollections.size(); i++)
		{
			buf.append(((SRCollection) mCollections.get(i)).toXml());
		}
		return buf.append("</collection>").toString();
	}
}
