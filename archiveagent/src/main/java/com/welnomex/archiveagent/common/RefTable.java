/*
 * Maps a text value to a numeric ID.
 */
package com.welnomex.archiveagent.common;

public interface RefTable
{
	public int getId(String text);
}
