/*
 * Checked exception for rejected text/ID pairs, carrying the reason text.
 */
package com.welnomex.archiveagent.common;

public class TextStringException extends Exception
{
	public TextStringException(String message)
	{
		super(message);
	}
}
