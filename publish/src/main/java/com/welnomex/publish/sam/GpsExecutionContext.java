/*
 * Plain holder with one public visa field and no behavior.
 */
package com.welnomex.publish.sam;

public class GpsExecutionContext {
	public String visa;
}
