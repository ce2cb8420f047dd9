/*
 * Static helpers that map MQ verb names to 1-based codes and back, and test request types.
 */
package com.welnomex.publish;

public final class PSUtils
{
	private static final String[] MQ_VERBS = { "MQCONN", "MQCONNX", "MQDISC", "MQBACK", "MQBEGIN", "MQCLOSE", "MQCMIT",
		"MQINQ", "MQOPEN", "MQSET", "MQGET", "MQPUT", "MQPUT1", "MQGETBROWSE" };

	private PSUtils()
	{
	}

	public static byte getMQOperationType(String function)
	{
		for (int i = 0; i < MQ_VERBS.length; i++)
		{
			if (MQ_VERBS[i].equals(function))
				return (byte) (i + 1);
		}
		// Unknown names give 0. MQOPEN is ninth in the table, so it maps to 9, and
		// getMQActionString(9) returns it.
		return 0;
	}

	public static String getMQActionString(byte action)
	{
		if (action < 1 || action > MQ_VERBS.length)
			return "UNKNOWN";
		return MQ_VERBS[action - 1];
	}

	public static boolean isGPSRequestType(int requestType)
	{
		// The range is inclusive, 24 through 27.
		return requestType >= 24 && requestType <= 27;
	}
}
