// Stand-in for the SNMP library class ibm.nways.jdm.snmp.SnmpTrap: an SNMPv1 trap made into an snmp4j PDU.
package ibm.nways.jdm.snmp;

import ibm.nways.jdm.common.IPAddress;
import ibm.nways.jdm.common.OID;
import ibm.nways.jdm.common.OctetString;
import ibm.nways.jdm.common.TimeTicks;

import java.util.ArrayList;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;

public class SnmpTrap
{
	public OID enterprise;
	public OctetString communityString;
	public IPAddress agentAddr;
	public int genericTrap;
	public int specificTrap;
	public TimeTicks timeStamp;
	private ArrayList varBinds = new ArrayList();

	public void addVarBind(SnmpVarBind vb)
	{
		varBinds.add(vb);
	}

	public PDUv1 toPDU()
	{
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		if (enterprise != null)
			pdu.setEnterprise(enterprise);
		if (agentAddr != null)
			pdu.setAgentAddress(agentAddr);
		pdu.setGenericTrap(genericTrap);
		pdu.setSpecificTrap(specificTrap);
		if (timeStamp != null)
			pdu.setTimestamp(timeStamp.getValue());
		for (int i = 0; i < varBinds.size(); i++)
			pdu.add((SnmpVarBind) varBinds.get(i));
		return pdu;
	}
}
