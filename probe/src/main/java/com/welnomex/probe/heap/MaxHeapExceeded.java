/*
 * Checked exception with an optional message; because it extends Exception rather than
 * RuntimeException, any method that throws it must declare it, and callers must catch or rethrow
 * it.
 */
package com.welnomex.probe.heap;

public class MaxHeapExceeded extends Exception {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n" +
											"\n" +
											"5724-L62\n" +
											"\n" +
											"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n" + 
											"\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n" +
											"\n" +
											"@(#)55 1.5 itcam.dc/ppe.probe/java/com/welnomex/probe/heap/MaxHeapExceeded.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 3/20/06 23:20:57\n" +
											"\n";
	
	public MaxHeapExceeded() {
		super();
	}

	/**
	 * Passes the message to Exception so getMessage() returns it; the no-argument form leaves the
	 * message null.
	 */
	public MaxHeapExceeded(String s) {
		super(s);
	}

}
