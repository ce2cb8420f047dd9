/*
 * Serializable named double whose text form drops the fraction from whole values.
 */
package com.welnomex.pmi;

import java.io.Serializable;

public class SRData implements Serializable
{
	private String mName;
	private double mValue;

	public SRData(String name, double value)
	{
		mName = name;
		mValue = value;
	}

	public String getName()
	{
		return mName;
	}

	public double getValue()
	{
		return mValue;
	}

	public String getString()
	{
		// Whole, finite values print as longs, so 3.0 gives "3" and 2.5 gives "2.5". Infinities
		// and NaN fall through to Double's own text.
		if (mValue == Math.rint(mValue) && !Double.isInfinite(mValue))
			return String.valueOf((long) mValue);
		return String.valueOf(mValue);
	}
}
