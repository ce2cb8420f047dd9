/*
 * Turns one WelnomexSnmpTrap into an application trap. The base is built with APPLICATIONTRAPOID,
 * and the specific trap number is set to APPTRAP_TYPE. The constructor then appends thirteen
 * variable bindings to the base's list, one for each field it copies from the source trap.
 */
package com.welnomex.trapdispatcher.snmp;

import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.snmp.SnmpVarBind;

import java.util.List;

/**
 * The application trap: request metric traps with their request, method and SQL filters.
 */
public class WelnomexApplicationTrap extends WelnomexTrap
{
	public WelnomexApplicationTrap(WelnomexSnmpTrap trap)
	{
		super(APPLICATIONTRAPOID);
		specificTrap = APPTRAP_TYPE;
		List vbList = super.getVarBindList();
		// The bindings are appended in a fixed order. The subtype and the occurrence count go in
		// as Integer values; every other field goes in as a text OctetString.
		vbList.add(new SnmpVarBind(TrapSubTypeOID, new Integer(trap.getTrapSubType())));
		vbList.add(new SnmpVarBind(TrapTimestampOID, new OctetString(trap.getTrapTimeStamp(), true)));
		vbList.add(new SnmpVarBind(TrapNameOID, new OctetString(trap.getTrapName(), true)));
		vbList.add(new SnmpVarBind(TrapDeviceOID, new OctetString(trap.getTrapDevice(), true)));
		vbList.add(new SnmpVarBind(TrapFilterRequestOID, new OctetString(trap.getTrapFilterRequest(), true)));
		vbList.add(new SnmpVarBind(TrapFilterMethodOID, new OctetString(trap.getTrapFilterMethod(), true)));
		vbList.add(new SnmpVarBind(TrapFilterSQLOID, new OctetString(trap.getTrapFilterSQL(), true)));
		vbList.add(new SnmpVarBind(TrapThresholdOperatorOID, new OctetString(trap.getTrapThresholdOperator(), true)));
		vbList.add(new SnmpVarBind(TrapThresholdValueOID, new OctetString(trap.getTrapThresholdValue(), true)));
		vbList.add(new SnmpVarBind(TrapNumberOfOccurencesOID, new Integer(trap.getTrapNumOfOccurences())));
		vbList.add(new SnmpVarBind(TrapOffendingValueOID, new OctetString(trap.getTrapOffendingValue(), true)));
		vbList.add(new SnmpVarBind(TrapOffendingContentOID, new OctetString(trap.getTrapOffendingContent(), true)));
		vbList.add(new SnmpVarBind(TrapSeverityOID, new OctetString(trap.getSeverity(), true)));
	}
}
