/*
 * Carries a per-class heap summary: the class name, allocation count, bytes of heap used, current
 * object count, freed count and live object count. The protected constructor takes all six values,
 * and the class only reads them afterwards, so an instance is a fixed snapshot with no setters.
 */
package com.welnomex.probe.heap;

public class HeapSummaryImpl implements HeapSummary {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n" +
											"\n" +
											"5724-L62\n" +
											"\n" +
											"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n" + 
											"\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n";
	public static final String ID = "@(#)54 1.7 itcam.dc/ppe.probe/java/com/welnomex/probe/heap/HeapSummaryImpl.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/25/06 12:14:42";
	public static final String MAINT = "@(#) 154203";	
	private String className;
	private int numAllocations;
	private int currentNumOfObjects;
	private int numObjectsFreed;
	private int numberOfLiveObjects;
	private long heapBytesUsed;
	
	/**
	 * Argument order differs from field order: heapBytesUsed, the only long, comes third, before
	 * currentNumOfObjects. No value is checked, so counts are stored as given, negatives included.
	 */
	protected HeapSummaryImpl(String className, int numAllocations,  long heapBytesUsed, int currentNumOfObjects, int numObjectsFreed, int numberOfLiveObjects) {
		this.className = className;
		this.numAllocations = numAllocations;
		this.heapBytesUsed = heapBytesUsed;
		this.currentNumOfObjects = currentNumOfObjects;
		this.numObjectsFreed = numObjectsFreed;
		this.numberOfLiveObjects = numberOfLiveObjects;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapSummary#getClassName()
	 */
	public String getClassName() {
		return className;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapSummary#getNumAllocations()
	 */
	public int getNumAllocations() {
		return numAllocations;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapSummary#getHeapBytesUsed()
	 */
	public long getHeapBytesUsed() {
		// A long, so byte totals beyond Integer.MAX_VALUE (2^31 - 1, about 2 GiB) still fit.
		return heapBytesUsed;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapSummary#getCurrentNumOfObjects()
	 */
	public int getCurrentNumOfObjects() {
		return currentNumOfObjects;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapSummary#getNumObjectsFreed()
	 */
	public int getNumObjectsFreed() {
		return numObjectsFreed;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapSummary#getNumberOfLiveObjects()
	 */
	public int getNumberOfLiveObjects() {
		return numberOfLiveObjects;
	}

}
