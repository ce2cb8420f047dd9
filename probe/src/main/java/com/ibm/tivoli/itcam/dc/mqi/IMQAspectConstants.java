/*
 * Defines shared constants as an interface whose fields are implicitly public, static and final.
 * It pairs fourteen operation names, such as MQPUT, with fourteen short IDs, and adds a family
 * name, two attribute names and two property keys. All of them are compile-time constants, so code
 * that uses them holds a copy of each value and must be recompiled if one changes.
 */
package com.ibm.tivoli.itcam.dc.mqi;

/**
 * The MQASPECT specific constants are to be documented in this class.
 */
public interface IMQAspectConstants {
	/**
	 * The notice is built by joining literals at compile time, so it stays a single constant
	 * string.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of " +
	"IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights " +
	"Reserved.\n\nUS Government Users Restricted Rights - Use, duplication " +
	"or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	public static final String MAINT = "@(#) F151948,PM13018";
	
	public static final String ID = "@(#)90 1.1.2.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/mqi/IMQAspectConstants.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/24/10 22:48:29";
	    
	/**
	 * Groups all the operation names below under one family label.
	 */
	public final static String MQASPECT_CONSTANT_FAMILY_NAME = "MQASPECTS";
	/**
	 * Each name from here to MQGETBROWSE matches its constant's stem and pairs with the ID of the
	 * same stem below.
	 */
	public final static String MQASPECT_CONSTANT_MQCONN_TRANSACTION_NAME = "MQCONN";
	public final static String MQASPECT_CONSTANT_MQCONNX_TRANSACTION_NAME = "MQCONNX";
	public final static String MQASPECT_CONSTANT_MQDISC_TRANSACTION_NAME = "MQDISC";
	public final static String MQASPECT_CONSTANT_MQBACK_TRANSACTION_NAME = "MQBACK";
	public final static String MQASPECT_CONSTANT_MQBEGIN_TRANSACTION_NAME = "MQBEGIN";
	public final static String MQASPECT_CONSTANT_MQCLOSE_TRANSACTION_NAME = "MQCLOSE";
	public final static String MQASPECT_CONSTANT_MQCMIT_TRANSACTION_NAME = "MQCMIT";
	public final static String MQASPECT_CONSTANT_MQINQ_TRANSACTION_NAME = "MQINQ";
	public final static String MQASPECT_CONSTANT_MQOPEN_TRANSACTION_NAME = "MQOPEN";
	public final static String MQASPECT_CONSTANT_MQSET_TRANSACTION_NAME = "MQSET";
	public final static String MQASPECT_CONSTANT_MQGET_TRANSACTION_NAME = "MQGET";
	public final static String MQASPECT_CONSTANT_MQPUT_TRANSACTION_NAME = "MQPUT";
	public final static String MQASPECT_CONSTANT_MQPUT1_TRANSACTION_NAME = "MQPUT1";
	public final static String MQASPECT_CONSTANT_MQGETBROWSE_TRANSACTION_NAME = "MQGETBROWSE";
	/**
	 * These name attributes, not operations, and have no matching ID.
	 */
	public final static String MQASPECT_CONSTANT_QUEUE_MANAGER_NAME = "MQQueueManagerName";
	public final static String MQASPECT_CONSTANT_QUEUE_NAME = "MQQueueName";
	/**
	 * The two dotted strings are property keys, not values, so callers look them up rather than
	 * use them directly.
	 */
	public final static String MQASPECT_CONSTANT_DEFAULT_QMGR_NAME_PROP = "am.dc.mqi.default.qmgr.name";
	public final static String MQASPECT_CONSTANT_CACHE_DEFAULT_QMGR_NAME = "am.dc.mqi.cache.default.qmgr.name";
	
	/**
	 * IDs run from 1001 upward in the same order as the names, one step apart, which fits well
	 * within short range.
	 */
	public final static short MQASPECT_CONSTANT_MQCONN_TRANID = 1001;
	public final static short MQASPECT_CONSTANT_MQCONNX_TRANID = 1002;
	public final static short MQASPECT_CONSTANT_MQDISC_TRANID = 1003;
	public final static short MQASPECT_CONSTANT_MQBACK_TRANID = 1004;
	public final static short MQASPECT_CONSTANT_MQBEGIN_TRANID = 1005;
	public final static short MQASPECT_CONSTANT_MQCLOSE_TRANID = 1006;
	public final static short MQASPECT_CONSTANT_MQCMIT_TRANID = 1007;
	public final static short MQASPECT_CONSTANT_MQINQ_TRANID = 1008;
	public final static short MQASPECT_CONSTANT_MQOPEN_TRANID = 1009;
	public final static short MQASPECT_CONSTANT_MQSET_TRANID = 1010;
	public final static short MQASPECT_CONSTANT_MQGET_TRANID = 1011;
	public final static short MQASPECT_CONSTANT_MQPUT_TRANID = 1012;
	public final static short MQASPECT_CONSTANT_MQPUT1_TRANID = 1013;
	/**
	 * This is the highest ID in use, so a new operation would take 1015 and need a matching name.
	 */
	public final static short MQASPECT_CONSTANT_MQGETBROWSE_TRANID = 1014;
}
