// Stand-in for the SNMP library class ibm.nways.jdm.common.OID, on snmp4j.
package ibm.nways.jdm.common;

public class OID extends org.snmp4j.smi.OID
{
	public OID(String dotted)
	{
		super(dotted);
	}
}
