/*
 * Declares what an in-progress request exposes: its numeric request type, its request and
 * application names, and its lock state. setLockWait sets a lock wait, notWaitingForLock clears it
 * and getLockWait reads it. newLockAcquired and lockNowFreed report each lock acquisition and
 * release, and getIteratorForHeldLocks lists the held locks. The request type codes run from 0 to
 * 29 with no gaps.
 */
package com.welnomex.probe.l3trace;

import com.welnomex.probe.lock.LockWait;
import com.welnomex.probe.lock.ObjectLocked;

import java.util.Iterator;

public interface ActiveRequestIntf {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n" +
											"\n" +
											"5724-L62\n" +
											"\n" +
											"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n" + 
											"\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n" +
											"\n" +
											"@(#)64 1.4 itcam.dc/ppe.probe/java/com/welnomex/probe/l3trace/ActiveRequestIntf.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 3/20/06 23:20:34\n" +
											"\n";

	/**
	 * Interface fields are implicitly public static final, and each request type code is distinct.
	 */
	static final short REQUESTTYPE_SERVERNAME = (short)0;
	static final short REQUESTTYPE_CLASS = (short)1;
	static final short REQUESTTYPE_REQUEST = (short)2;
	static final short REQUESTTYPE_METHOD = (short)3;
	static final short REQUESTTYPE_SERVLET = (short)4;
	static final short REQUESTTYPE_EJB = (short)5;
	static final short REQUESTTYPE_TRACE = (short)6;
	static final short REQUESTTYPE_SQL = (short)7;
	static final short REQUESTTYPE_GC = (short)8;
	static final short REQUESTTYPE_JMS = (short)9;
	static final short REQUESTTYPE_JCA = (short)10;
	static final short REQUESTTYPE_JNDI = (short)11;
	static final short REQUESTTYPE_MAIL = (short)12;
	static final short REQUESTTYPE_SAMPLING = (short)13;
	static final short REQUESTTYPE_GPS = (short)14;
	static final short REQUESTTYPE_DROPPED = (short)15;	
	static final short REQUESTTYPE_CTG = (short)16;
	static final short REQUESTTYPE_MQI = (short)17;	
	static final short REQUESTTYPE_PORTAL_AUTH = (short)18;
	static final short REQUESTTYPE_PORTAL_AC = (short)19;
	static final short REQUESTTYPE_PORTAL_CREDENTIALVAULT = (short)20;
	static final short REQUESTTYPE_PORTAL_CONTENTACCESS = (short)21;
	static final short REQUESTTYPE_PORTAL_PAGE = (short)22;
	static final short REQUESTTYPE_PORTAL_PORTLET = (short)23;
	static final short REQUESTTYPE_PSSTATUS = (short)24;	
	static final short REQUESTTYPE_EXCEPTION = (short)25;	
	static final short REQUESTTYPE_MQ = (short)26;
	
	/**
	 * No cast is needed because a constant int within short range is narrowed automatically, so
	 * these constants behave like the cast values above.
	 */
	static final short REQUESTTYPE_GPSMQ = 27;
	static final short REQUESTTYPE_DOVERBFOR = 28;
	static final short REQUESTTYPE_POLLFOREVENTS = 29;
	
	public short getRequestType();
	public String getRequestName();
	public String getApplicationName();
	public void setLockWait(LockWait lw);
	public void notWaitingForLock();
	public void newLockAcquired(ObjectLocked ol);
	public void lockNowFreed(ObjectLocked ol);
	/**
	 * Returns a raw Iterator, so the element type is unchecked and callers must cast each element.
	 */
	public Iterator getIteratorForHeldLocks();
	public LockWait getLockWait();
}
