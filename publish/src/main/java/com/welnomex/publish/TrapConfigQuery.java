package com.welnomex.publish;

import com.welnomex.kernel.common.TrapConfig;

/**
 * Query header with no octigate or thread ID that carries a TrapConfig; pe sends it with types 6
 * and 7.
 */
public class TrapConfigQuery extends QueryHeader
{
	private TrapConfig mTrapConfig;

	public TrapConfigQuery(int queryType, TrapConfig trapConfig)
	{
		super(queryType, null, null);
		mTrapConfig = trapConfig;
	}

	public TrapConfig getTrapConfig()
	{
		return mTrapConfig;
	}
}
