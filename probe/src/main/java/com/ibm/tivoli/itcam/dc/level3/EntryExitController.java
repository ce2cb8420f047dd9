/*
 * Management bean that reads and changes entry/exit tracing settings. Pending-entry counts and
 * limits live in static state on EntryExitThreadContext. Depth and response-time limits live on
 * the EntryExitConsumerImpl singleton. Getters read that state directly and setters pass through
 * to it. The IManagementBean lifecycle methods keep no state except the object name.
 */
package com.ibm.tivoli.itcam.dc.level3;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean;

import javax.management.ObjectName;

/**
 * MBean for the EntryExitConsumerImpl.
 */
public class EntryExitController implements EntryExitControllerMBean,
		IManagementBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ //$NON-NLS-1$
			"\n"
			+ //$NON-NLS-1$
			"5724-L62\n"
			+ //$NON-NLS-1$
			"\n"
			+ //$NON-NLS-1$
			"(C) Copyright IBM Corp. 2004, 2009 All Rights Reserved.\n"
			+ //$NON-NLS-1$
			"\n"
			+ //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n"
			+ //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

	/**
	 * Traditional 'identifier line'
	 */
	public static final String ID = "@(#)41 1.3 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/level3/EntryExitController.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/9/09 13:25:54"; //$NON-NLS-1$

	/**
	 * Fixed point APAR number each change relates to, or "none"
	 */
	public static final String MAINT = "@(#) F194329,195525,195655"; //$NON-NLS-1$

	/**
	 * Trace logger name
	 */
	public static final String TRACE_LOGGER = "CYN.trc.shared.datacollector.level3.EntryExitController"; //$NON-NLS-1$

	static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Package-private, so only code in this package can create the bean.
	 */
	EntryExitController() {

	}

	public void initialize() {

	}

	/**
	 * Together with shouldBeExpired returning false and setExpired ignoring its argument, the bean
	 * never marks itself as expired.
	 */
	public boolean canExpire() {
		return false;
	}

	public boolean shouldBeExpired() {
		return false;
	}

	public void setExpired(boolean expired) {

	}

	/**
	 * Stays null until setObjectName is called.
	 */
	private ObjectName objectName;

	public void setObjectName(ObjectName objectName) {
		this.objectName = objectName;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	//
	// EntryExitControllerMBean implementation
	//

	public int getTotalPendingMethodEntries() {
		// Reads the static total shared by all threads, so one bean reports the same value however
		// many instances exist.
		return EntryExitThreadContext.totalPendingMethodEntries;
	}

	public int getMaxPendingMethodEntries() {
		return EntryExitThreadContext.maxPending;
	}

	public void setMaxPendingMethodEntries(int maxPending) {
		// Changes go through the static setter rather than writing the field, so whatever that
		// setter applies to new limits also applies here.
		EntryExitThreadContext.setMaxPendingMethodEntries(maxPending);
	}

	public int getTotalUsedMethodEntries() {
		return EntryExitThreadContext.totalUsedPendingMethodEntries;
	}

	public int getUnusedPendingKeepPercent() {
		return EntryExitThreadContext.unusedPendingKeepPercent;
	}

	public void setUnusedPendingKeepPercent(int keepPercent) {
		EntryExitThreadContext.setUnusedPendingKeepPercent(keepPercent);
	}

	public void setMaxThreadDepth(int maxDepth) {
		// The consumer singleton is fetched on every call rather than cached.
		EntryExitConsumerImpl.getInstance().setMaxThreadDepth(maxDepth);
	}
	public void setMinMethodResponseTime(long minResponseTime) {
		EntryExitConsumerImpl.getInstance().setMinMethodResponseTime(minResponseTime);
	}	
	public int getMaxThreadDepth() {
		return EntryExitConsumerImpl.getInstance().getMaxThreadDepth();
	}
	public long getMinMethodResponseTime() {
		return EntryExitConsumerImpl.getInstance().getMinMethodResponseTime();
	}	
}
