/*
 * Builds a system resource trap. The main constructor copies ten values from a WelnomexSnmpTrap
 * into varbinds and appends them to the list inherited from WelnomexTrap. WelnomexTrap's
 * getSnmpTrap later copies that list, in the same order, into the SnmpTrap it builds. The
 * no-argument constructor passes in a fresh WelnomexSnmpTrap.
 */
package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OID;
import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.snmp.SnmpVarBind;

import java.util.List;

/**
 * This is a System Resource Trap Class.
 *
 */
public class WelnomexSystemResourceTrap extends WelnomexTrap
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n" +
		"5724-L62\n\n" +
		"(C) Copyright Example Vendor 2004 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
		"@(#)17  1.2  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexSystemResourceTrap.java, am_messagedispatcher, itcam61_fp5, 20090420_FP5 5/9/05 19:39:09\n";

	private static final String copyright="(c) 2002-2003  Demo Software Ltd.\nAll Rights Reserved\n";

    /**
     * Default Constructor.
     *
     */
	public WelnomexSystemResourceTrap()
	{
		// Every field is taken from a fresh WelnomexSnmpTrap, so this trap carries whatever values
		// that object starts with.
		this(new WelnomexSnmpTrap());
	}


    /**
     * Main constructor.
     * Set the varbind values in the list.
     *
     * @param trap source of the varbind values.
     */
	public WelnomexSystemResourceTrap(WelnomexSnmpTrap trap)
	{
		// Must run first, because it stores SRTRAPOID and creates the empty list that the adds
		// below fill.
		super(SRTRAPOID);

		// getSnmpTrap copies this into the trap's specific type; 90 matches the last arc of
		// SRTRAPOID.
		specificTrap = SRTRAP_TYPE;
		SnmpVarBind vb;
		OID oid;

		// getVarBindList returns the field itself rather than a copy, so each add below changes
		// this trap's own list.
		List vbList = super.getVarBindList();

		oid = WelnomexSnmpOIDConstants.TrapSubTypeOID;
		// Ten varbinds are added in a fixed order, which getSnmpTrap keeps. Only the sub-type and
		// the occurrence count are Integers; the rest are OctetStrings made with the true flag.
		vb = new SnmpVarBind(oid,new Integer(trap.getTrapSubType()));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapTimestampOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapTimeStamp(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapNameOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapName(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapDeviceOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapDevice(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapThresholdOperatorOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapThresholdOperator(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapThresholdValueOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapThresholdValue(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapNumberOfOccurencesOID;
		vb = new SnmpVarBind(oid, new Integer(trap.getTrapNumOfOccurences()));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapOffendingValueOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapOffendingValue(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapOffendingContentOID;
		vb = new SnmpVarBind(oid, new OctetString(trap.getTrapOffendingContent(),true));
		vbList.add(vb);

		oid = WelnomexSnmpOIDConstants.TrapSeverityOID;
		// Severity is added last, so it is the final varbind of the sent trap.
		vb = new SnmpVarBind(oid, new OctetString(trap.getSeverity(),true));
		vbList.add(vb);

	}

}
