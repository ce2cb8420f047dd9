/*
 * Read-only view of a query header; it extends Serializable so headers can be written to object
 * streams.
 */
package com.welnomex.publish;

import java.io.Serializable;

public interface QueryHeaderIntf extends Serializable
{
	int getQueryType();
	String getOctigateId();
	String getThreadId();
	String getPassport();
	String getVisa();
	Object getObject();
}
