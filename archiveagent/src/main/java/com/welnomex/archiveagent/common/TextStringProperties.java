/*
 * Thread-safe text-to-ID map. Both methods are synchronized. A null text or ID is refused with an
 * exception whose message shows the pair, such as "null=5", and a lookup of unknown text returns
 * null.
 */
package com.welnomex.archiveagent.common;

import java.util.HashMap;

public class TextStringProperties
{
	private HashMap _map = new HashMap();

	public TextStringProperties() throws TextStringException
	{
	}

	public synchronized void setProperty(String text, String id) throws TextStringException
	{
		if(text == null || id == null)
			throw new TextStringException(text + "=" + id);
		_map.put(text, id);
	}

	public synchronized String getProperty(String text)
	{
		return (String)_map.get(text);
	}
}
