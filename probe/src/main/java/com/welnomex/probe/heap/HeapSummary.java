package com.welnomex.probe.heap;

import java.io.Serializable;

/**
 * Serializable per-class heap figures: allocations, bytes used, and current, freed and live object
 * counts.
 */
public interface HeapSummary extends Serializable {
	public String getClassName();
	public int getNumAllocations();
	public long getHeapBytesUsed();
	public int getCurrentNumOfObjects();
	public int getNumObjectsFreed();
	public int getNumberOfLiveObjects();
}
