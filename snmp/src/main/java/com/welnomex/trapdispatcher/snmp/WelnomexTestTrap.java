/*
 * Builds a test trap that carries exactly one variable binding, the caller's description as an
 * octet string under TrapDescriptionOID, and is sent with specific code 70.
 */
package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OID;
import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.snmp.SnmpVarBind;

import java.util.List;

public class WelnomexTestTrap extends WelnomexTrap
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n5724-L62\n\n(C) Copyright Examplesoft 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n@(#)18  1.2  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexTestTrap.java, am_messagedispatcher, itcam61_refresh, 20080313IF9 5/9/05 19:39:47\n";

    private static final String copyright = "(c) 2002-2003  Samplevendor\nAll Rights Reserved\n";

    public WelnomexTestTrap(String description)
    {
        // Set the test trap OID
        super(WelnomexSnmpOIDConstants.TESTTRAPOID);
        // The base constructor leaves specificTrap at 0, so it has to be set here; getSnmpTrap
        // copies it into the outgoing trap.
        specificTrap = WelnomexSnmpOIDConstants.TESTTRAP_TYPE;

        // This is the base class's own list, not a copy, so the binding added here is the one
        // getSnmpTrap sends.
        List vbList = super.getVarBindList();
        OID oid;
        SnmpVarBind vb;

        // The trap description variable binding
        oid = WelnomexSnmpOIDConstants.TrapDescriptionOID;
        vb = new SnmpVarBind(oid,new OctetString(description,true));
        vbList.add(vb);
    }
}
