/*
 * Package-private value holder whose fields other classes in the package set directly. toString
 * prints every field for logging and debugging.
 */
package com.welnomex.publish.sam;

import com.welnomex.model.RequestRecord;

/**
 * One GPS event, thread end or pushed record waiting on the SAM queue.
 */
class SamObject {
	String threadID;
	String serverID;
	String token;
	String queueName;
	long threadStartTimeMillis;
	long timeMillis;
	int requestType;
	boolean sampled;
	boolean destructiveGet;
	RequestRecord requestRecord;

	/**
	 * The nested record is printed through its own toString, and a null field prints as null.
	 */
	public String toString() {
		return "SamObject[type=" + requestType + ", server=" + serverID + ", thread=" + threadID
				+ ", token=" + token + ", queue=" + queueName + ", time=" + timeMillis
				+ ", threadStart=" + threadStartTimeMillis + ", sampled=" + sampled
				+ ", destructiveGet=" + destructiveGet + ", record=" + requestRecord + "]";
	}
}
