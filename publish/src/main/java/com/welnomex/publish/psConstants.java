package com.welnomex.publish;

/**
*  psConstants
*
*	Defines a placeholder for constants
*/

public interface psConstants
{
	public static final String COPYRIGHT = "(c) 2002 Sample Works Ltd.\nAll Rights Reserved\n";

	// Defines the request type IDs.
	public static final int REQUEST_TYPE_HTTP = 1;	// Servlet Requests	
	public static final int REQUEST_TYPE_JSP = 2;	// JSP Requests
	public static final int REQUEST_TYPE_EJB = 3;	// EJB	
	/**
	 * Same value as REQUEST_TYPE_EJB, so the two cannot both be case labels in one switch.
	 */
	public static final int REQUEST_TYPE_EJB_SESSION = 3;	// EJB Session Requests
	public static final int REQUEST_TYPE_EJB_ENTITY = 4;	// EJB Entity Requests
	public static final int REQUEST_TYPE_JDBC = 5;	// JDBC Requests
	public static final int REQUEST_TYPE_COBRA_TIE = 6;	// COBRA Tie Requests
	public static final int REQUEST_TYPE_TRACE = 7;	// Trace Request
	public static final int REQUEST_TYPE_UNKNOWN = 8;	// UNKNOWN Requests

	// Maximum Number of Request Allowed
	public static final int MAXIMUM_REQUEST_COUNT = 10000;

	// Maximum Execution Time Allowed
	public static final int MILLISCEOND_PER_MINUTE = 60000;
	/**
	 * 60000 × 60 = 3,600,000 ms, one hour, well inside int range.
	 */
	public static final int MAXIMUM_REQUEST_TIME = MILLISCEOND_PER_MINUTE * 60;

	// Maximum Cache Size
	public static final int MAXIMUM_CACHE_SIZE = 100 * MAXIMUM_REQUEST_COUNT;

	// Output Packet Indicator
	public static final int METHOD_ENTRY_TYPE = 1;	
	public static final int METHOD_EXIT_TYPE = 2;

	// Levels of Detail 
	public static final byte L0 = 0;
	public static final byte L1 = 1;
	public static final byte L2 = 2;
	public static final byte L3 = 3;

}
