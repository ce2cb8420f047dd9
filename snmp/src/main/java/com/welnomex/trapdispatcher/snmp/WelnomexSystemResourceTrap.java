package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OID;
import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.snmp.SnmpVarBind;

import java.util.List;

/**
 * System resource trap: ten variable bindings copied from a WelnomexSnmpTrap, sent with specific
 * code 90.
 */
public class WelnomexSystemResourceTrap extends WelnomexTrap
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n5724-L62\n\n(C) Copyright Examplesoft 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n@(#)17  1.2  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexSystemResourceTrap.java, am_messagedispatcher, itcam61_refresh, 20080313IF9 5/9/05 19:39:09\n";

    private static final String copyright = "(c) 2002-2003  Samplevendor\nAll Rights Reserved\n";

    public WelnomexSystemResourceTrap()
    {
        // The bindings hold whatever a newly constructed WelnomexSnmpTrap's getters return.
        this(new WelnomexSnmpTrap());
    }

    public WelnomexSystemResourceTrap(WelnomexSnmpTrap trap)
    {
        // Set the system resource trap OID
        super(WelnomexSnmpOIDConstants.SRTRAPOID);
        // Must equal the last arc of SRTRAPOID, since both identify this trap.
        specificTrap = WelnomexSnmpOIDConstants.SRTRAP_TYPE;
        // This is the base class's own list, so each add below goes straight into what getSnmpTrap
        // sends.
        List vbList = super.getVarBindList();
        OID oid;
        SnmpVarBind vb;

        // First the subtype variable binding
        oid = WelnomexSnmpOIDConstants.TrapSubTypeOID;
        // Subtype and occurrence count are sent as Integers. Every other field goes as an
        // OctetString.
        vb = new SnmpVarBind(oid,new Integer(trap.getTrapSubType()));
        vbList.add(vb);

        // Next created the timestamp of the trap variable binding
        oid = WelnomexSnmpOIDConstants.TrapTimestampOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapTimeStamp(),true));
        vbList.add(vb);

        // Next the name of the trap variable binding
        oid = WelnomexSnmpOIDConstants.TrapNameOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapName(),true));
        vbList.add(vb);

        // Next the device variable bind
        oid = WelnomexSnmpOIDConstants.TrapDeviceOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapDevice(),true));
        vbList.add(vb);

        // Next the threshold operator variable bind
        oid = WelnomexSnmpOIDConstants.TrapThresholdOperatorOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapThresholdOperator(),true));
        vbList.add(vb);

        // Next Threshold value
        oid = WelnomexSnmpOIDConstants.TrapThresholdValueOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapThresholdValue(),true));
        vbList.add(vb);

        // Next the number of occurences
        oid = WelnomexSnmpOIDConstants.TrapNumberOfOccurencesOID;
        // Placed here, ahead of the offending value, even though its OID suffix is higher.
        // getSnmpTrap adds bindings in list order, not OID order, so moving these blocks changes
        // what is sent.
        vb = new SnmpVarBind(oid,new Integer(trap.getTrapNumOfOccurences()));
        vbList.add(vb);

        // Next the offending value
        oid = WelnomexSnmpOIDConstants.TrapOffendingValueOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapOffendingValue(),true));
        vbList.add(vb);

        // Next the offending content
        oid = WelnomexSnmpOIDConstants.TrapOffendingContentOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getTrapOffendingContent(),true));
        vbList.add(vb);

        // Next the severity of the trap
        oid = WelnomexSnmpOIDConstants.TrapSeverityOID;
        vb = new SnmpVarBind(oid,new OctetString(trap.getSeverity(),true));
        vbList.add(vb);
    }
}
