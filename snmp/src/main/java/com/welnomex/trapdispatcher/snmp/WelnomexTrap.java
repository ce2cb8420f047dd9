/*
 * Base for the dispatcher's traps: a subclass constructor passes its trap OID to this class, sets
 * specificTrap and appends SnmpVarBind objects to the list returned by getVarBindList. getSnmpTrap
 * then builds a new SNMPv1 SnmpTrap with the fixed enterprise OID, generic code 6, the subclass's
 * specific code, the local host address, a timestamp from SNMPAgent and the bindings in insertion
 * order. Each call creates a new SnmpTrap but adds the same binding objects to it.
 */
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

public abstract class WelnomexTrap implements WelnomexSnmpOIDConstants
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n5724-L62\n\n(C) Copyright Examplesoft 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n@(#)19  1.3  messagedispatcher/src/java/com/welnomex/trapdispatcher/snmp/WelnomexTrap.java, am_messagedispatcher, itcam61_refresh, 20080313IF9 3/17/08 04:54:16\n";

    private static final String copyright = "(c) 2002-2003  Samplevendor\nAll Rights Reserved\n";

    private static Log log = new Log(WelnomexTrap.class);

    protected OID TRAPOID = null;

    protected static byte genericTrap = WelnomexSnmpOIDConstants.GENERICTRAP_TYPE;

    protected ArrayList varBindList = null;

    /**
     * Stays 0 unless a subclass constructor assigns it after calling super.
     */
    protected byte specificTrap = 0;

    protected WelnomexTrap(OID trapOID)
    {
        this.TRAPOID = trapOID;
        // Created before the subclass body runs, so subclass constructors can append to it right
        // after super returns.
        varBindList = new ArrayList();
    }

    public SnmpTrap getSnmpTrap()
    {
        SnmpTrap trap = new SnmpTrap();
        trap.enterprise = WelnomexSnmpOIDConstants.ENTERPRISEOID;
        // The community string comes from SNMPAgent at send time; the overload below takes it from
        // the caller instead.
        trap.communityString = new OctetString(SNMPAgent.getCommunity(),true);
        try
        {
            // If the local host lookup fails, the exception is logged and agentAddr is left as
            // SnmpTrap set it. The trap is still returned.
            trap.agentAddr = new IPAddress(InetAddress.getLocalHost().getHostAddress());
        }
        catch(UnknownHostException uhe) 
        { log.error("ERROR", uhe); }
        trap.genericTrap = WelnomexSnmpOIDConstants.GENERICTRAP_TYPE;
        trap.specificTrap = specificTrap;
        // The timestamp is read when the trap is built, not when this object was constructed.
        trap.timeStamp = new TimeTicks(SNMPAgent.getTimeTicks());

        Iterator ite = varBindList.iterator();
        SnmpVarBind bind = null;
        while(ite.hasNext())
        {
            bind = (SnmpVarBind)ite.next();
            // Null entries in the list are skipped, not sent.
            if(bind != null)
                trap.addVarBind(bind);
        }

        return trap;
    }

    /**
     * Same steps as getSnmpTrap() except that the caller supplies the community string.
     */
    public SnmpTrap getSnmpTrap(String community)
    {
        SnmpTrap trap = new SnmpTrap();
        trap.enterprise = WelnomexSnmpOIDConstants.ENTERPRISEOID;
        trap.communityString = new OctetString(community,true);
        try
        {
            trap.agentAddr = new IPAddress(InetAddress.getLocalHost().getHostAddress());
        }
        catch(UnknownHostException uhe) 
        { log.error("ERROR", uhe); }
        trap.genericTrap = WelnomexSnmpOIDConstants.GENERICTRAP_TYPE;
        trap.specificTrap = specificTrap;
        trap.timeStamp = new TimeTicks(SNMPAgent.getTimeTicks());

        Iterator ite = varBindList.iterator();
        SnmpVarBind bind = null;
        while(ite.hasNext())
        {
            bind = (SnmpVarBind)ite.next();
            if(bind != null)
                trap.addVarBind(bind);
        }

        return trap;
    }

    /**
     * Returns the live list, not a copy, so anything added here changes every later getSnmpTrap
     * result.
     */
    public ArrayList getVarBindList()
    {
        return this.varBindList;
    }

}
