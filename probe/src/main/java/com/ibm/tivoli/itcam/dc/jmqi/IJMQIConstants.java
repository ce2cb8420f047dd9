package com.ibm.tivoli.itcam.dc.jmqi;

/**
 * Constants to be used for JMQI monitoring 
 */
public interface IJMQIConstants {

    static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "5724-L62\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "@(#)53 1.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/jmqi/IJMQIConstants.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/8/10 10:42:53\n" + //$NON-NLS-1$
            "\n"; //$NON-NLS-1$

    /**
     * Traditional 'identifier line'
     */
    static final String ID = "@(#)53 1.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/jmqi/IJMQIConstants.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/8/10 10:42:53"; //$NON-NLS-1$

    /**
     * Fixed point APAR number each change relates to, or "none"
     */
    static final String MAINT = "205696,205745,206627"; //$NON-NLS-1$

	/**
	 * Family name that the JMQI callback transaction names and IDs below are grouped under.
	 */
	public static final String JMQI_CALLBACK_FAMILY_NAME = "MQASPECTS"; //$NON-NLS-1$
	/**
	 * Each transaction name pairs with the transaction ID of the same operation below (browse get,
	 * get, put, put1); keep the two lists in step when adding an operation.
	 */
	public static final String JMQI_CALLBACK_MQGET_BROWSE_TRANSACTION_NAME = "JMQI_MQGETBROWSE"; //$NON-NLS-1$
	public static final String JMQI_CALLBACK_MQGET_TRANSACTION_NAME = "JMQI_MQGET"; //$NON-NLS-1$
	public static final String JMQI_CALLBACK_MQPUT_TRANSACTION_NAME = "JMQI_MQPUT"; //$NON-NLS-1$
	public static final String JMQI_CALLBACK_MQPUT1_TRANSACTION_NAME = "JMQI_MQPUT1"; //$NON-NLS-1$
	public static final String JMQI_CALLBACK_QUEUE_MANAGER_NAME = "MQQueueManagerName"; //$NON-NLS-1$
	public static final String JMQI_CALLBACK_QUEUE_NAME = "MQQueueName"; //$NON-NLS-1$
	
	/**
	 * Callback transaction IDs
	 */
	public static final short JMQI_CALLBACK_MQGET_BROWSE_TRANID = 2001;
	/**
	 * IDs run consecutively from 2001 in the same order as the names; they are shorts, so any new
	 * ID must stay at or below 32767.
	 */
	public static final short JMQI_CALLBACK_MQGET_TRANID = 2002;
	public static final short JMQI_CALLBACK_MQPUT_TRANID = 2003;
	public static final short JMQI_CALLBACK_MQPUT1_TRANID = 2004;
	
}
