// Stand-in for the SNMP library class ibm.nways.jdm.common.OctetString, on snmp4j.
package ibm.nways.jdm.common;

public class OctetString extends org.snmp4j.smi.OctetString
{
	public OctetString(String text, boolean isText)
	{
		super(text == null ? "" : text);
	}
}
