/*
 * Holds the values of one trap as plain fields, each with a getter and a setter, and does no
 * checks and has no other logic. A caller fills it and passes it to SNMPAgent.sendSnmpTrap, which,
 * as SNMPAgentTest shows, turns the fields into the varbinds of an SNMP v1 trap. Unset int fields
 * read as 0 and unset String fields read as null.
 */
package com.welnomex.trapdispatcher.snmp;

import java.io.Serializable;

/**
 * The values of one trap, as the publish server fills them for the SNMP agent.
 */
public class WelnomexSnmpTrap implements Serializable
{
	/**
	 * Sent as the specific trap number: in SNMPAgentTest, type 90 arrives as specific trap 90 and
	 * type 80 arrives as 80.
	 */
	private int trapType;
	/**
	 * SNMPAgentTest receives subtype 22 as the first varbind, under .100.55.
	 */
	private int trapSubType;
	private String trapTimeStamp;
	private String trapName;
	private String trapDevice;
	/**
	 * The three filter fields go with the type-80 trap in SNMPAgentTest, which carries 13
	 * varbinds, three more than the type-90 trap.
	 */
	private String trapFilterRequest;
	private String trapFilterMethod;
	private String trapFilterSQL;
	private String trapThresholdOperator;
	/**
	 * Kept as text with its unit, such as 80.0 percent, so no number is parsed here.
	 */
	private String trapThresholdValue;
	/**
	 * Sent as a numeric varbind under .100.60.
	 */
	private int trapNumOfOccurences;
	private String trapOffendingValue;
	private String trapOffendingContent;
	private String severity;

	public int getTrapType()
	{
		return trapType;
	}

	public void setTrapType(int trapType)
	{
		this.trapType = trapType;
	}

	public int getTrapSubType()
	{
		return trapSubType;
	}

	public void setTrapSubType(int trapSubType)
	{
		this.trapSubType = trapSubType;
	}

	public String getTrapTimeStamp()
	{
		return trapTimeStamp;
	}

	public void setTrapTimeStamp(String trapTimeStamp)
	{
		this.trapTimeStamp = trapTimeStamp;
	}

	public String getTrapName()
	{
		return trapName;
	}

	public void setTrapName(String trapName)
	{
		this.trapName = trapName;
	}

	public String getTrapDevice()
	{
		return trapDevice;
	}

	public void setTrapDevice(String trapDevice)
	{
		this.trapDevice = trapDevice;
	}

	public String getTrapFilterRequest()
	{
		return trapFilterRequest;
	}

	public void setTrapFilterRequest(String trapFilterRequest)
	{
		this.trapFilterRequest = trapFilterRequest;
	}

	public String getTrapFilterMethod()
	{
		return trapFilterMethod;
	}

	public void setTrapFilterMethod(String trapFilterMethod)
	{
		this.trapFilterMethod = trapFilterMethod;
	}

	public String getTrapFilterSQL()
	{
		return trapFilterSQL;
	}

	public void setTrapFilterSQL(String trapFilterSQL)
	{
		this.trapFilterSQL = trapFilterSQL;
	}

	public String getTrapThresholdOperator()
	{
		return trapThresholdOperator;
	}

	public void setTrapThresholdOperator(String trapThresholdOperator)
	{
		this.trapThresholdOperator = trapThresholdOperator;
	}

	public String getTrapThresholdValue()
	{
		return trapThresholdValue;
	}

	public void setTrapThresholdValue(String trapThresholdValue)
	{
		this.trapThresholdValue = trapThresholdValue;
	}

	public int getTrapNumOfOccurences()
	{
		return trapNumOfOccurences;
	}

	public void setTrapNumOfOccurences(int trapNumOfOccurences)
	{
		this.trapNumOfOccurences = trapNumOfOccurences;
	}

	public String getTrapOffendingValue()
	{
		return trapOffendingValue;
	}

	public void setTrapOffendingValue(String trapOffendingValue)
	{
		this.trapOffendingValue = trapOffendingValue;
	}

	public String getTrapOffendingContent()
	{
		return trapOffendingContent;
	}

	public void setTrapOffendingContent(String trapOffendingContent)
	{
		this.trapOffendingContent = trapOffendingContent;
	}

	public String getSeverity()
	{
		return severity;
	}

	public void setSeverity(String severity)
	{
		this.severity = severity;
	}
}
