/*
 * Contract for tracing misbehaving transactions: adding and removing traps, checking whether the
 * current thread is traced, marking transaction start and stop, and bracketing reconfiguration.
 */
package com.ibm.tivoli.itcam.dc.level3;

import java.util.Map;
import java.util.Set;

public interface IMisbehavingTxnTraceManager

{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+  //$NON-NLS-1$
			"\n"
			+  //$NON-NLS-1$
			"5724-L62\n"
			+  //$NON-NLS-1$
			"\n"
			+  //$NON-NLS-1$
			"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"
			+  //$NON-NLS-1$
			"\n"
			+  //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n"
			+  //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
			+  //$NON-NLS-1$
			"\n"
			+  //$NON-NLS-1$
			"@(#)69 1.3.2.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/level3/IMisbehavingTxnTraceManager.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 11/7/09 15:48:47\n"
			+  //$NON-NLS-1$
			"\n"; //$NON-NLS-1$

	 
	/**
	 * Traps are passed as maps, and both calls return a set.
	 */
	public Set functionAddMisbehavingTrap(Map trap);
	public Set functionDeleteMisbehavingTrap(Map trap);
	public boolean isCurrentThreadTraced();
	public void startTransaction(String transName);
	/**
	 * Takes no name, so it can only end whatever an earlier startTransaction began.
	 */
	public void stopTransaction();
	/**
	 * Paired with reconfigurationComplete to mark the start and end of a reconfiguration.
	 */
	public void reconfigurationInProgress();
	public void reconfigurationComplete();
	/**
	 * Takes the previous monitoring level and returns the level to use.
	 */
	public int getMonLevel(int oldLevel);
}
