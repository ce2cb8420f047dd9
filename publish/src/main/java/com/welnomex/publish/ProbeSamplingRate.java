/*
 * Holds three per-level sampling percentages and a default; the no-argument constructor reads the
 * default from configuration and turns levels off.
 */
package com.welnomex.publish;

public class ProbeSamplingRate
{
	private double mLevel1;
	private double mLevel2;
	private double mLevel3;
	private double mDefault;
	private boolean mUseDefault;

	public ProbeSamplingRate()
	{
		this(0, 0, 0, Configurator.getInstance().getPropertyDouble(AaGateway.SAMPLE_RATE_PROPERTY, AaGateway.DEFAULT_SAMPLE_RATE), true);
	}

	public ProbeSamplingRate(double level1, double level2, double level3, double defaultRate, boolean useDefault)
	{
		mLevel1 = level1;
		mLevel2 = level2;
		mLevel3 = level3;
		mDefault = defaultRate;
		mUseDefault = useDefault;
	}

	public double getSamplingRate(int modLevel)
	{
		double rate = mDefault;
		if (!mUseDefault && modLevel == 1)
			rate = mLevel1;
		else if (!mUseDefault && modLevel == 2)
			rate = mLevel2;
		else if (!mUseDefault && modLevel == 3)
			rate = mLevel3;
		// Levels other than 1 to 3, or a set useDefault, give the default. A stored 25 returns
		// 0.25.
		return rate / 100;
	}
}
