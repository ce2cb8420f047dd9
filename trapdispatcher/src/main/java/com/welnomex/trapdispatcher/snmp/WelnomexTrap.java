package com.welnomex.trapdispatcher.snmp;

import com.welnomex.common.log.Log;

import ibm.nways.jdm.common.IPAddress;
import ibm.nways.jdm.common.OID;
import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.common.TimeTicks;
import ibm.nways.jdm.snmp.SnmpTrap;
import ibm.nways.jdm.snmp.SnmpVarBind;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the base class for all the traps.
 *
 */

public abstract class WelnomexTrap implements WelnomexSnmpOIDConstants
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n" +
		"5724-L62\n\n" +
		"(C) Copyright Example Vendor 2004 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
		"@(#)19  1.3  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexTrap.java, am_messagedispatcher, itcam61_fp5, 20090420_FP5 3/17/08 04:54:16\n";

	private static final String copyright="(c) 2002-2003  Demo Software Ltd.\nAll Rights Reserved\n";
	private static Log log = new Log(WelnomexTrap.class);

	protected OID TRAPOID;
	protected static byte genericTrap = GENERICTRAP_TYPE;
	protected ArrayList varBindList;
	protected byte specificTrap;

	/**
	 * A subclass passes its trap OID, sets specificTrap (it starts at 0) and then fills the list
	 * returned by getVarBindList.
	 */
	protected WelnomexTrap(OID trapOID)
	{
		TRAPOID=trapOID;
		varBindList = new ArrayList();
	}

    /**
     * Creates the SNMP Trap by using the agent's community string.
     *
     * @return SnmpTrap
     */
	public SnmpTrap getSnmpTrap()
	{

	    SnmpTrap trap = new SnmpTrap();
	    trap.enterprise = ENTERPRISEOID;

	    // Here the community comes from SNMPAgent. The overload below takes it from the caller and
	    // is otherwise the same.
	    trap.communityString = new OctetString(SNMPAgent.getCommunity(),true);

	    try
	    {
	        // If the local host cannot be resolved, the exception is logged and agentAddr keeps
	        // whatever SnmpTrap gave it.
	        trap.agentAddr = new IPAddress(InetAddress.getLocalHost().getHostAddress());
		}
	    catch(UnknownHostException e)
	    {
	        log.error("ERROR", e);
	    }

	    trap.genericTrap = GENERICTRAP_TYPE; // enterprise-specific trap
	    trap.specificTrap = specificTrap;
	    trap.timeStamp = new TimeTicks(SNMPAgent.getTimeTicks());

	    // Binds are added in list order. Null entries, which only a caller going through
	    // getVarBindList could add, are skipped.
	    Iterator ite = varBindList.iterator();
	    SnmpVarBind bind = null;

	    while( ite.hasNext() )
	    {
	        bind = (SnmpVarBind)ite.next();
	        if(bind != null)
	            trap.addVarBind(bind);
		}

	    return trap;

	}

    /**
     * This method creates the SNMP Trap by using
     * the input community string.
     *
     * @param community Community to be used.
     * @return SnmpTrap SNMP type trap to be sent.
     */
	public SnmpTrap getSnmpTrap(String community)
	{

	    SnmpTrap trap = new SnmpTrap();
	    trap.enterprise = ENTERPRISEOID;

	    trap.communityString = new OctetString(community,true);

	    try
	    {
	        trap.agentAddr = new IPAddress(InetAddress.getLocalHost().getHostAddress());
		}
	    catch(UnknownHostException e)
	    {
	        log.error("ERROR", e);
	    }

	    trap.genericTrap = GENERICTRAP_TYPE; // enterprise-specific trap
	    trap.specificTrap = specificTrap;
	    trap.timeStamp = new TimeTicks(SNMPAgent.getTimeTicks());

	    Iterator ite = varBindList.iterator();
	    SnmpVarBind bind = null;

	    while( ite.hasNext() )
	    {
	        bind = (SnmpVarBind)ite.next();
	        if(bind != null)
	            trap.addVarBind(bind);
		}

	    return trap;

	}

	/**
	 * Returns ArrayList with the varbinds.
	 *
	 * @return ArrayList
	 */
	public ArrayList getVarBindList()
	{
		// This returns the live list, not a copy, so changes made through it show up in every trap
		// built afterwards.
		return varBindList;
    }

}
