/*
 * Shared constants for building SNMPv1 traps: the enterprise OID, one OID per trap kind, the OIDs
 * that tag each variable binding, and the trap type codes. WelnomexTrap implements this interface,
 * and its subclasses name the OIDs and codes through it.
 */
package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OID;

public interface WelnomexSnmpOIDConstants
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n5724-L62\n\n(C) Copyright Examplesoft 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n@(#)15  1.2  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexSnmpOIDConstants.java, am_messagedispatcher, itcam61_refresh, 20080313IF9 5/9/05 19:40:24\n";

    // Trap subtype variable binding
    public static final OID TrapSubTypeOID = new OID("1.3.6.1.4.1.15933.100.55");

    /**
     * Binding OIDs all sit under ENTERPRISEOID.100, and their arcs do not follow the order in
     * which bindings are added; the system resource trap adds subtype (.55) first and timestamp
     * (.5) second.
     */
    public static final OID TrapTimestampOID = new OID("1.3.6.1.4.1.15933.100.5");

    public static final OID TrapNameOID = new OID("1.3.6.1.4.1.15933.100.10");

    public static final OID TrapDeviceOID = new OID("1.3.6.1.4.1.15933.100.15");

    public static final OID TrapFilterRequestOID = new OID("1.3.6.1.4.1.15933.100.20");

    public static final OID TrapFilterMethodOID = new OID("1.3.6.1.4.1.15933.100.25");

    public static final OID TrapFilterSQLOID = new OID("1.3.6.1.4.1.15933.100.30");

    public static final OID TrapThresholdOperatorOID = new OID("1.3.6.1.4.1.15933.100.35");

    public static final OID TrapThresholdValueOID = new OID("1.3.6.1.4.1.15933.100.40");

    public static final OID TrapNumberOfOccurencesOID = new OID("1.3.6.1.4.1.15933.100.60");

    public static final OID TrapOffendingValueOID = new OID("1.3.6.1.4.1.15933.100.45");

    public static final OID TrapOffendingContentOID = new OID("1.3.6.1.4.1.15933.100.50");

    public static final OID TrapSeverityOID = new OID("1.3.6.1.4.1.15933.100.52");

    public static final OID TrapDescriptionOID = new OID("1.3.6.1.4.1.15933.100.65");

    /**
     * Trap OIDs sit under ENTERPRISEOID.0, and each ends in the same number as its specific type
     * code below; for example, TESTTRAPOID ends in 70 and TESTTRAP_TYPE is 70.
     */
    public static final OID TESTTRAPOID = new OID("1.3.6.1.4.1.15933.0.70");

    public static final OID SRTRAPOID = new OID("1.3.6.1.4.1.15933.0.90");

    public static final OID APPLICATIONTRAPOID = new OID("1.3.6.1.4.1.15933.0.80");

    /**
     * getSnmpTrap writes this into the enterprise field of every trap it builds.
     */
    public static final OID ENTERPRISEOID = new OID("1.3.6.1.4.1.15933");

    /**
     * 6 is the SNMPv1 enterpriseSpecific generic trap code, so a receiver tells the traps apart by
     * enterprise OID plus specific code.
     */
    public static final byte GENERICTRAP_TYPE = 6;

    /**
     * All three codes are below 128, so each fits in a signed byte.
     */
    public static final byte APPTRAP_TYPE = 80;

    public static final byte TESTTRAP_TYPE = 70;

    public static final byte SRTRAP_TYPE = 90;
}
