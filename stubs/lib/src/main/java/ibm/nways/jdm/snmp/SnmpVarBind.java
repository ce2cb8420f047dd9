// Stand-in for the SNMP library class ibm.nways.jdm.snmp.SnmpVarBind, on snmp4j.
package ibm.nways.jdm.snmp;

import ibm.nways.jdm.common.OID;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind extends VariableBinding
{
	public SnmpVarBind(OID oid, Object value)
	{
		super(oid, value instanceof Integer ? new Integer32(((Integer) value).intValue()) : (Variable) value);
	}
}
