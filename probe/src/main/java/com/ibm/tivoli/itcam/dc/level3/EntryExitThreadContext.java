package com.ibm.tivoli.itcam.dc.level3;

/**
 * Pending method entry figures of the entry/exit engine, for all threads.
 */
class EntryExitThreadContext {

	static int totalPendingMethodEntries;
	static int maxPending;
	static int totalUsedPendingMethodEntries;
	static int unusedPendingKeepPercent;

	static void setMaxPendingMethodEntries(int max) {
		maxPending = max;
	}

	static void setUnusedPendingKeepPercent(int keepPercent) {
		unusedPendingKeepPercent = keepPercent;
	}
}
