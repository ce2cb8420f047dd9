/*
 * Builds a Properties snapshot of the static limits last set through DbAccess, plus every
 * ConnectionCache's open and idle counts.
 */
package com.welnomex.common.database;

import java.util.Properties;

public class DbConnectionDriver
{
	public static Properties getState()
	{
		Properties p = new Properties();
		p.setProperty("maxUseConnection", String.valueOf(DbAccess.maxUseConnection));
		p.setProperty("maxConnections", String.valueOf(DbAccess.maxConnections));
		ConnectionCache.addState(p);
		return p;
	}
}
