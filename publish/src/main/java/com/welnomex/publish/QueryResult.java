/*
 * Serializable reply pairing a query type with its result list; pe.query reads one back and
 * returns only the list.
 */
package com.welnomex.publish;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryResult implements Serializable
{
	private int mQueryType;
	private ArrayList mResult;

	public QueryResult(int queryType, ArrayList result)
	{
		mQueryType = queryType;
		mResult = result;
	}

	public int getQueryType()
	{
		return mQueryType;
	}

	public ArrayList getResult()
	{
		return mResult;
	}
}
