/*
 * Wraps the list passed to the constructor, by reference, and returns it from getmethodList.
 */
package com.welnomex.publish;

import java.util.ArrayList;

public class ClassUnLoadRecord
{
	private ArrayList mMethodList;

	public ClassUnLoadRecord(ArrayList methodIds)
	{
		mMethodList = methodIds;
	}

	public ArrayList getmethodList()
	{
		return mMethodList;
	}
}
