/*
 * Signals, with a fixed message, that heap analysis data is not being collected; extending
 * RemoteException makes it checked and lets methods of remote RMI interfaces declare it in their
 * throws clauses.
 */
package com.welnomex.probe.heap;

import java.io.Serializable;
import java.rmi.RemoteException;

public class NoHeapCollectionException extends RemoteException implements Serializable, NoHeapCollectionExceptionIntf {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n" +
											"\n" +
											"5724-L62\n" +
											"\n" +
											"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n" + 
											"\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n" +
											"\n" +
											"@(#)56 1.5 itcam.dc/ppe.probe/java/com/welnomex/probe/heap/NoHeapCollectionException.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 3/20/06 23:20:58\n" +
											"\n";
	/**
	 * The only constructor, so every instance carries the same message and no cause.
	 */
	public NoHeapCollectionException() {
		super("Heap analysis data is not being collected");
	}
}
