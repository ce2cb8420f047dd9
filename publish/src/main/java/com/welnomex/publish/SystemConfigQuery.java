package com.welnomex.publish;

import com.welnomex.kernel.common.SystemConfig;

/**
 * Query header with no octigate or thread ID that carries a SystemConfig alongside the query type.
 */
public class SystemConfigQuery extends QueryHeader
{
	private SystemConfig mSystemConfig;

	public SystemConfigQuery(int queryType, SystemConfig systemConfig)
	{
		super(queryType, null, null);
		mSystemConfig = systemConfig;
	}

	public SystemConfig getSystemConfig()
	{
		return mSystemConfig;
	}
}
