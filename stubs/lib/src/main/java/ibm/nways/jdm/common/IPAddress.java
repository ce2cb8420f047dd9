// Stand-in for the SNMP library class ibm.nways.jdm.common.IPAddress, on snmp4j.
package ibm.nways.jdm.common;

public class IPAddress extends org.snmp4j.smi.IpAddress
{
	public IPAddress(String dotted)
	{
		super(dotted);
	}
}
