/*
 * Holds, in one process-wide instance, a maximum thread depth and a minimum method response time,
 * set and read through plain setters and getters; both stay zero until set.
 */
package com.ibm.tivoli.itcam.dc.level3;

public class EntryExitConsumerImpl {

	private static final EntryExitConsumerImpl instance = new EntryExitConsumerImpl();

	private int maxThreadDepth;

	private long minMethodResponseTime;

	private EntryExitConsumerImpl() {
	}

	public static EntryExitConsumerImpl getInstance() {
		return instance;
	}

	public void setMaxThreadDepth(int maxDepth) {
		maxThreadDepth = maxDepth;
	}

	public void setMinMethodResponseTime(long minResponseTime) {
		minMethodResponseTime = minResponseTime;
	}

	public int getMaxThreadDepth() {
		return maxThreadDepth;
	}

	public long getMinMethodResponseTime() {
		return minMethodResponseTime;
	}
}
