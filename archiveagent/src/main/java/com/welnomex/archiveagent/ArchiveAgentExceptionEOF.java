/*
 * Checked exception with no message, declared by the consumer interface for end of data.
 */
package com.welnomex.archiveagent;

public class ArchiveAgentExceptionEOF extends Exception
{
}
