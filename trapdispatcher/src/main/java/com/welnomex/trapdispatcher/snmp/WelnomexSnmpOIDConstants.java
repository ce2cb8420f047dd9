/*
 * Defines the OIDs and trap type numbers that the trap classes share; WelnomexTrap implements this
 * interface, so its subclasses use the constants without qualification. Varbind OIDs sit under the
 * enterprise OID's .100 branch and special trap OIDs under its .0 branch. Each special trap OID's
 * last arc equals its specific trap byte, and every trap is sent with generic type 6.
 */
package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OID;

/**
 * Provides interface for the trap related OIDs as well as
 * declaring special OIDs and the associated Generic trap type
 *
 */
public interface WelnomexSnmpOIDConstants
{
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of Example Vendor\n" +
		"5724-L62\n\n" +
		"(C) Copyright Example Vendor 2004 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
		"@(#)15  1.2  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexSnmpOIDConstants.java, am_messagedispatcher, itcam61_fp5, 20090420_FP5 5/9/05 19:40:24\n";

    //
	// Trap-related OIDs
	//
	public static final OID TrapSubTypeOID            = new OID("1.3.6.1.4.1.15933.100.55");
	/**
	 * Arc numbers follow neither declaration order nor send order: WelnomexSystemResourceTrap adds
	 * the sub-type (.55) first, then the timestamp (.5).
	 */
	public static final OID TrapTimestampOID          = new OID("1.3.6.1.4.1.15933.100.5");
	public static final OID TrapNameOID               = new OID("1.3.6.1.4.1.15933.100.10");
	public static final OID TrapDeviceOID			  = new OID("1.3.6.1.4.1.15933.100.15");
	public static final OID TrapFilterRequestOID	  = new OID("1.3.6.1.4.1.15933.100.20");
	public static final OID TrapFilterMethodOID		  = new OID("1.3.6.1.4.1.15933.100.25");
	public static final OID TrapFilterSQLOID		  = new OID("1.3.6.1.4.1.15933.100.30");
	public static final OID TrapThresholdOperatorOID  = new OID("1.3.6.1.4.1.15933.100.35");
	public static final OID TrapThresholdValueOID     = new OID("1.3.6.1.4.1.15933.100.40");
	/**
	 * WelnomexSystemResourceTrap sends the occurrence count as an Integer varbind, as it does the
	 * sub-type; it sends every other field as an octet string.
	 */
	public final static OID TrapNumberOfOccurencesOID = new OID("1.3.6.1.4.1.15933.100.60");
	public static final OID TrapOffendingValueOID     = new OID("1.3.6.1.4.1.15933.100.45");
	public static final OID TrapOffendingContentOID   = new OID("1.3.6.1.4.1.15933.100.50");
    public final static OID TrapSeverityOID           = new OID("1.3.6.1.4.1.15933.100.52");
	/**
	 * WelnomexTestTrap sends this OID as its only varbind.
	 */
	public final static OID TrapDescriptionOID        = new OID("1.3.6.1.4.1.15933.100.65");

    //
	// OIDs related to special traps
	//
	public static final OID TESTTRAPOID               = new OID("1.3.6.1.4.1.15933.0.70");
	/**
	 * WelnomexSystemResourceTrap uses this OID; its last arc, 90, equals SRTRAP_TYPE.
	 */
	public static final OID SRTRAPOID                 = new OID("1.3.6.1.4.1.15933.0.90");
	public static final OID APPLICATIONTRAPOID        = new OID("1.3.6.1.4.1.15933.0.80");

    /**
     * ENTERPRISE oid.
     */
	public final static OID ENTERPRISEOID             = new OID("1.3.6.1.4.1.15933");

    //
	// GenericTrap and Specific traps in SNMP
	//
	public static final byte GENERICTRAP_TYPE         = 6;
	/**
	 * Each value equals the last arc of its trap OID, for example 80 for APPLICATIONTRAPOID, and
	 * fits in a signed byte because it is below 128.
	 */
	public static final byte APPTRAP_TYPE             = 80;
	public static final byte TESTTRAP_TYPE            = 70;
	public static final byte SRTRAP_TYPE              = 90;

}
