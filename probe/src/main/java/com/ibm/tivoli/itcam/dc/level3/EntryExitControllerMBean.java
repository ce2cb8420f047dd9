package com.ibm.tivoli.itcam.dc.level3;

/**
 * Management interface to the EntryExitConsumer.
 */
public interface EntryExitControllerMBean {

	/**
	 * Under the JMX standard MBean rules, this interface is tied to EntryExitController by name,
	 * so renaming either one breaks registration. Each getter/setter pair becomes one read-write
	 * attribute: MaxPendingMethodEntries, UnusedPendingKeepPercent, MaxThreadDepth and
	 * MinMethodResponseTime. TotalPendingMethodEntries and TotalUsedMethodEntries have only
	 * getters and are read-only.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ //$NON-NLS-1$
			"\n"
			+ //$NON-NLS-1$
			"5724-L62\n"
			+ //$NON-NLS-1$
			"\n"
			+ //$NON-NLS-1$
			"(C) Copyright IBM Corp. 2009 All Rights Reserved.\n"
			+ //$NON-NLS-1$
			"\n"
			+ //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n"
			+ //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"@(#)42 1.2 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/level3/EntryExitControllerMBean.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/9/09 13:25:55\n" + //$NON-NLS-1$
			"\n"; //$NON-NLS-1$

	/**
	 * Fixed point APAR number each change relates to, or "none"
	 */
	public static final String MAINT = "@(#) F194329,195655"; //$NON-NLS-1$

	/**
	 * Return total number of the pending (created but not running) method
	 * entries for all threads.
	 * 
	 * @return total number of the pending (created but not running) method
	 *         entries for all threads
	 */
	public int getTotalPendingMethodEntries();

	/**
	 * Get maximum pending method entries reusable for new methods. This number
	 * is used by the entry/exit methods to limit creation of the pending method
	 * entries.
	 * 
	 * @return Maximum pending method entries reusable for new methods
	 */
	public int getMaxPendingMethodEntries();

	/**
	 * Set maximum pending method entries reusable for new methods. This number
	 * is used by the entry/exit methods to limit creation of the pending method
	 * entries.
	 * 
	 * @param maxPending
	 *            Maximum pending method entries reusable for new methods
	 */
	public void setMaxPendingMethodEntries(int maxPending);

	/**
	 * Return total number of the used pending (created but not running) method
	 * entries for all threads.
	 * 
	 * @return total number of the used pending (created but not running) method
	 *         entries for all threads
	 */
	public int getTotalUsedMethodEntries();

	/**
	 * Get percent of not-used pending method entries to keep per one directly
	 * instrumented method.
	 * 
	 * @return Percent of not-used pending method entries to keep per one
	 *         directly instrumented method
	 */
	public int getUnusedPendingKeepPercent();

	/**
	 * Set percent of not-used pending method entries to keep per one directly
	 * instrumented method.
	 * 
	 * @param keepPercent
	 *            Percent of not-used pending method entries to keep per one
	 *            directly instrumented method
	 */
	public void setUnusedPendingKeepPercent(int keepPercent);

	/**
	 * Set the maximum thread depth
	 * 
	 * @param maxDepth
	 */
	public void setMaxThreadDepth(int maxDepth);
	
	/**
	 * Set the minimum method response time
	 * 
	 * @param minResponseTime
	 */
	public void setMinMethodResponseTime(long minResponseTime);

	/**
	 * Get the maximum thread depth
	 * 
	 * @return maxDepth
	 */
	public int getMaxThreadDepth();
	
	/**
	 * Get the minimum method response time
	 * 
	 * @return minResponseTime
	 */
	public long getMinMethodResponseTime();
}
