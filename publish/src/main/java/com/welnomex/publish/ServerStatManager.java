package com.welnomex.publish;

import java.io.Serializable;

/**
 * Serializable class with only a no-argument constructor and no state.
 */
public class ServerStatManager implements Serializable
{
	public ServerStatManager()
	{
	}
}
