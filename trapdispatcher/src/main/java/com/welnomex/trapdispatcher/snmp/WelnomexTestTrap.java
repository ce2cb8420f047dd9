package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OID;
import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.snmp.SnmpVarBind;

import java.util.List;

/**
 * This is a Test Trap Class.
 *
 * This class is used when a test snmp trap is sent.
 *
 */
public class WelnomexTestTrap extends WelnomexTrap
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n" +
		"5724-L62\n\n" +
		"(C) Copyright Example Vendor 2004 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
		"@(#)18  1.2  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexTestTrap.java, am_messagedispatcher, itcam61_fp5, 20090420_FP5 5/9/05 19:39:47\n";


	private static final String copyright="(c) 2002-2003  Demo Software Ltd.\nAll Rights Reserved\n";

    /**
     * Main constructor.
     *
     * Set the varbind values in the list.
     *
     * @param description Trap event description.
     */
	public WelnomexTestTrap(String description)
	{
		super(TESTTRAPOID);


		// getSnmpTrap copies this into the specific-trap field; without it the value would stay 0.
		specificTrap = TESTTRAP_TYPE;
		SnmpVarBind vb;
		OID oid ;

        List vbList = super.getVarBindList();

		// The description is the only varbind this trap carries. The trap keeps no other field
		// from the trap OID list.
		oid=WelnomexSnmpOIDConstants.TrapDescriptionOID;
		vb=new SnmpVarBind(oid,new OctetString(description,true));
		vbList.add(vb);
	}
}
