/*
 * Package-private fields of a protocol init record, with no accessors or logic.
 */
package com.welnomex.publish;

public class ProtocolInitRecord
{
	int protocol_version;
	byte record_type;
	byte platform_id;
	byte source_type;
	long UTF_Time;
}
