// Stand-in for the SNMP library class ibm.nways.jdm.common.TimeTicks, on snmp4j.
package ibm.nways.jdm.common;

public class TimeTicks extends org.snmp4j.smi.TimeTicks
{
	public TimeTicks(long hundredths)
	{
		super(hundredths);
	}
}
