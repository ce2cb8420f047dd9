/*
 * Holds the one-byte codes that tag records in a monitoring data stream: the platform the producer
 * runs on, the kind of application server, the initialization record variant, and the type of each
 * event record, most of them as start/end pairs. The class has no instance fields or methods, so
 * every use is a static read of a constant, and implementing Serializable adds no state. Codes are
 * only unique within a group: 0 is both the z/OS platform and the packet header record type, and
 * 231 is both an unknown platform and an unknown init component. A reader must therefore know
 * which field a byte came from before matching it.
 */
package com.welnomex.publish;

import java.io.Serializable;

/**
*  ProtocolConstants
*
*	Records types
*/

public class ProtocolConstants implements Serializable {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme\n5724-L62\n\n(C) Copyright Acme Ltd. 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n@(#)62   1.3   ppe.publish/src/java/com/welnomex/publish/ProtocolConstants.java, am_ppe.publish, claret 12/31/04 01:14:58\n";
	/**
	 * Platform codes run 0 to 5 and then 7; no constant here has the value 6, so a byte of 6
	 * matches no platform.
	 */
	public static final byte PLATFORM_ZOS = (byte) 0;
	public static final byte PLATFORM_WINDOWS = (byte) 1;
	public static final byte PLATFORM_AIX = (byte) 2;
	public static final byte PLATFORM_LINUX = (byte) 3;
	public static final byte PLATFORM_SUN = (byte) 4;
	public static final byte PLATFORM_HPUX = (byte) 5;
	public static final byte PLATFORM_OS400 = (byte) 7;
	/**
	 * (byte) 231 stores -25. The same value serves as INIT_COMPONENT_UNKNOWN, so the two cannot be
	 * told apart by value alone.
	 */
	public static final byte PLATFORM_UNKNOWN = (byte) 231;

	// Defines the type of the App Server being monitored
	public static final byte APPSERVER_WEBSPHERE = (byte) 200;
	/**
	 * Server codes 200 to 204 all exceed 127 and are stored as -56 to -52. A code read as an
	 * unsigned int (0 to 255) has to be cast to byte, or each constant masked with 0xFF, before
	 * comparing; otherwise 200 never equals -56.
	 */
	public static final byte APPSERVER_WEBLOGIC = (byte) 201;
	public static final byte APPSERVER_CICS = (byte) 202;
	public static final byte APPSERVER_IMS = (byte) 203;
	public static final byte APPSERVER_ADAPTER = (byte) 204;
	//Defines the Initialization Constants
	public static final byte INIT_RECORD = (byte) 100;
	/**
	 * Init record variants take 100 to 107 in sequence, with 107 declared after the unknown
	 * marker. None of these values is reused by an event record code in this class.
	 */
	public static final byte INIT_J2EE_RECORD = (byte) 101;
	public static final byte INIT_CICS_RECORD = (byte) 102;
	public static final byte INIT_AA_RECORD = (byte) 103;
	public static final byte INIT_VE_RECORD = (byte) 104;
	public static final byte INIT_PS_RECORD = (byte) 105;
	public static final byte INIT_IMS_RECORD = (byte) 106;
	public static final byte INIT_COMPONENT_UNKNOWN = (byte) 231;
	public static final byte INIT_STANDALONE_RECORD = (byte) 107;

	// Defines the Constants for the Record Type of the PatrolStream Packet Header
	public static final byte EVENT_PACKET_HEADER_RECORD = (byte) 0;

	// Defines the record types
	public static final byte CLASSLOAD_RECORD = (byte) 1;
	/**
	 * Entry and exit use the consecutive codes 2 and 3. In every paired group here the end code is
	 * the start code plus one, but single codes such as DROPPED_RECORD (11) have no partner.
	 */
	public static final byte METHOD_ENTRY_RECORD = (byte) 2;
	public static final byte METHOD_EXIT_RECORD = (byte) 3;
	public static final byte SERVLET_REQUEST_START_RECORD = (byte) 4;
	public static final byte SERVLET_REQUEST_END_RECORD = (byte) 5;
	public static final byte EJB_REQUEST_START_RECORD = (byte) 6;
	public static final byte EJB_REQUEST_END_RECORD = (byte) 7;
	public static final byte TRACE_REQUEST_RECORD = (byte) 8;
	public static final byte SQL_START_RECORD = (byte) 9;
	public static final byte SQL_END_RECORD = (byte) 10;
	public static final byte DROPPED_RECORD = (byte) 11;
	public static final byte CLASSUNLOAD_RECORD = (byte) 12;
	public static final byte GC_START_RECORD = (byte) 13;
	public static final byte GC_END_RECORD = (byte) 14;
	/**
	 * The error record sits at 50, outside the 1 to 14 block, and has no matching start or end
	 * code.
	 */
	public static final byte SERVLET_REQUEST_ERROR_RECORD = (byte) 50;

	// Defines the GPS Connection record types
	public static final byte GPS_START_RECORD = (byte) 15;
	public static final byte GPS_END_RECORD = (byte) 16;
	public static final byte GPS_CONNECT_START_RECORD = (byte) 17;
	public static final byte GPS_CONNECT_END_RECORD = (byte) 18;

	// Defines the CICS Connection record types
	public static final byte CICS_TRANSACTION_START_RECORD = (byte) 19;
	public static final byte CICS_TRANSACTION_END_RECORD = (byte) 20;
	public static final byte CICS_MQI_START_RECORD = (byte) 21;
	public static final byte CICS_MQI_END_RECORD = (byte) 22;
	public static final byte CICS_EXCE_START_RECORD = (byte) 23;
	public static final byte CICS_EXEC_END_RECORD = (byte) 24;

	// L1 Data Collector types
	public static final byte JMS_RECEIVE_START = (byte) 25;
	public static final byte JMS_RECEIVE_END = (byte) 26;
	public static final byte JMS_BROWSE_START = (byte) 27;
	public static final byte JMS_BROWSE_END = (byte) 28;
	public static final byte JMS_SEND_START = (byte) 29;
	public static final byte JMS_SEND_END = (byte) 30;
	public static final byte JMS_PUBLISH_START = (byte) 31;
	public static final byte JMS_PUBLISH_END = (byte) 32;
	public static final byte JNDI_START = (byte) 33;
	public static final byte JNDI_END = (byte) 34;
	public static final byte JAVAMAIL_START = (byte) 35;
	public static final byte JAVAMAIL_END = (byte) 36;
	public static final byte JCA_START = (byte) 37;
	public static final byte JCA_END = (byte) 38;
	/**
	 * Sampling rate and the CTG and MQI request records continue the same numeric run as the JMS,
	 * JNDI, JavaMail and JCA pairs, but they are single codes, not pairs.
	 */
	public static final byte SAMPLING_RATE = (byte) 39;
	public static final byte CTG_REQUEST_RECORD = (byte) 40;
	public static final byte MQI_REQUEST_RECORD = (byte) 41;

	// IMS L0 transaction record types
	public static final byte REQUEST_TYPE_IMS_TERMINAL_RECEIVE_BEFORE = (byte) 80;
	/**
	 * IMS exit points come as BEFORE/AFTER pairs at even/odd codes, from 80 and 81 through 88 and
	 * 89, followed by transaction start and end at 90 and 91.
	 */
	public static final byte REQUEST_TYPE_IMS_TERMINAL_RECEIVE_AFTER = (byte) 81;
	public static final byte REQUEST_TYPE_IMS_LINK_RECEIVE_BEFORE = (byte) 82;
	public static final byte REQUEST_TYPE_IMS_LINK_RECEIVE_AFTER = (byte) 83;
	public static final byte REQUEST_TYPE_IMS_PROGRAM_ROUTING_BEFORE = (byte) 84;
	public static final byte REQUEST_TYPE_IMS_PROGRAM_ROUTING_AFTER = (byte) 85;
	public static final byte REQUEST_TYPE_IMS_OTMA_INPUT_EDIT_BEFORE = (byte) 86;
	public static final byte REQUEST_TYPE_IMS_OTMA_INPUT_EDIT_AFTER = (byte) 87;
	public static final byte REQUEST_TYPE_IMS_OTMA_OUTPUT_EDIT_BEFORE = (byte) 88;
	public static final byte REQUEST_TYPE_IMS_OTMA_OUTPUT_EDIT_AFTER = (byte) 89;
	public static final byte REQUEST_TYPE_IMS_TRANSACTION_START = (byte) 90;
	public static final byte REQUEST_TYPE_IMS_TRANSACTION_END = (byte) 91;
	public static final byte IMS_GPS_CONNECT_START_RECORD = (byte) 92;
	public static final byte IMS_GPS_CONNECT_END_RECORD = (byte) 93;
	
	//L1 Portal
	public static final byte PORTAL_AUTH_RECORD = (byte) 61;
	public static final byte PORTAL_AC_RECORD = (byte) 62;
	public static final byte PORTAL_CREDENTIALVAULT_RECORD = (byte) 63;
	public static final byte PORTAL_CONTENTACCESS_RECORD = (byte) 64;
	public static final byte PORTAL_PAGE_START_RECORD = (byte) 65;
	public static final byte PORTAL_PAGE_END_RECORD = (byte) 66;
	public static final byte PORTAL_PORTLET_START_RECORD = (byte) 67;
	public static final byte PORTAL_PORTLET_END_RECORD = (byte) 68;
	
	// Defines the CICS Connection record types
	public static final byte CICS_SQL_START_RECORD = (byte) 42;
	public static final byte CICS_SQL_END_RECORD = (byte) 43;
	/**
	 * The heartbeat record, 44, is grouped with the CICS SQL codes but is a single code.
	 */
	public static final byte HEART_BEAT_RECORD = (byte) 44 ;
	
	// L1 Generic Portal
	public static final byte PORTAL_GATEWAY_SERVLET = (byte) 46;
	/**
	 * These single portal codes, 46 to 48, differ from the paired portal flow codes with similar
	 * names at 134 to 137, so matching one kind never matches the other.
	 */
	public static final byte PORTAL_MODEL_BUILDING = (byte) 47;
	public static final byte PORTAL_PAGE_LOADING = (byte) 48;
	
	// Defines the GPS Adapter encompass record types

	public static final byte GPS_INVOKE_START_RECORD = (byte) 51;
	public static final byte GPS_INVOKE_END_RECORD = (byte) 52;
	public static final byte GPS_RECEIVE_START_RECORD = (byte) 53;
	public static final byte GPS_RECEIVE_END_RECORD = (byte) 54;
	public static final byte GPS_PUT_START_RECORD = (byte) 55;
	public static final byte GPS_PUT_END_RECORD = (byte) 56;
	public static final byte GPS_GET_START_RECORD = (byte) 57;
	public static final byte GPS_GET_END_RECORD = (byte) 58;
	/**
	 * The IMS variants of the GPS adapter codes sit at 71 to 78, each exactly 20 above its non-IMS
	 * counterpart at 51 to 58; for example, invoke start is 51 and IMS invoke start is 71.
	 */
	public static final byte GPS_IMS_INVOKE_START_RECORD = (byte) 71;
	public static final byte GPS_IMS_INVOKE_END_RECORD = (byte) 72;
	public static final byte GPS_IMS_RECEIVE_START_RECORD = (byte) 73;
	public static final byte GPS_IMS_RECEIVE_END_RECORD = (byte) 74;
	public static final byte GPS_IMS_PUT_START_RECORD = (byte) 75;
	public static final byte GPS_IMS_PUT_END_RECORD = (byte) 76;
	public static final byte GPS_IMS_GET_START_RECORD = (byte) 77;
	public static final byte GPS_IMS_GET_END_RECORD = (byte) 78;

	/* MQ Data */
	public static final byte MQ_START = (byte) 110;
	public static final byte MQ_END = (byte) 111;
	/**
	 * IMS MQ codes are 116 and 117, skipping 112 to 115, which the GPS/ODBC codes below use.
	 */
	public static final byte IMS_MQ_START = (byte) 116;
	public static final byte IMS_MQ_END = (byte) 117;

	// GPS/ODBC Encompassed record types
	public static final byte DOVERBFOR_REQUEST_START_RECORD = (byte) 112;
	public static final byte DOVERBFOR_REQUEST_END_RECORD = (byte) 113;
	public static final byte POLLFOREVENTS_REQUEST_START_RECORD = (byte) 114;
	public static final byte POLLFOREVENTS_REQUEST_END_RECORD = (byte) 115;

	/**
	 * These are declared out of numeric order: heap allocation takes 124 and 125, after the lock
	 * codes 118 to 123 declared next.
	 */
	public static final byte HEAP_ALLOCATION_START_RECORD = (byte) 124;
	public static final byte HEAP_ALLOCATION_END_RECORD = (byte) 125;

	public static final byte LOCK_ACQUIRE_START_RECORD = (byte) 118;
	public static final byte LOCK_ACQUIRE_END_RECORD = (byte) 119;
	public static final byte LOCK_CONTEND_START_RECORD = (byte) 120;
	public static final byte LOCK_CONTEND_END_RECORD = (byte) 121;
	public static final byte LOCK_RELEASE_START_RECORD = (byte) 122;
	public static final byte LOCK_RELEASE_END_RECORD = (byte) 123;
	
	// Portal request flow record types (values above 127 wrap to negative bytes)
	
	public static final byte PORTAL_GATEWAY_SERVLET_START_RECORD = (byte)140;
	/**
	 * Because of the wrap, 140 is stored as -116 and 145 as -111. A sort or range check on these
	 * bytes sees them as negative, below every code from 0 to 127.
	 */
	public static final byte PORTAL_GATEWAY_SERVLET_END_RECORD = (byte)141;
	public static final byte PORTAL_PAGE_RENDERING_START_RECORD = (byte)142;
	public static final byte PORTAL_PAGE_RENDERING_END_RECORD = (byte)143;
	public static final byte PORTAL_BUILDING_TOPOLOGY_START_RECORD = (byte)144;
	public static final byte PORTAL_BUILDING_TOPOLOGY_END_RECORD = (byte)145;

	/**
	 * The authentication through action pairs fill 130 to 139. In value they come before the
	 * gateway and rendering codes at 140 to 145, though they are declared after them.
	 */
	public static final byte PORTAL_AUTHENTICATION_START_RECORD = (byte)130;
	public static final byte PORTAL_AUTHENTICATION_END_RECORD = (byte)131;
	public static final byte PORTAL_AUTHORIZATION_START_RECORD = (byte)132;
	public static final byte PORTAL_AUTHORIZATION_END_RECORD = (byte)133;
	public static final byte PORTAL_MODEL_BUILDING_START_RECORD = (byte)134;
	public static final byte PORTAL_MODEL_BUILDING_END_RECORD = (byte)135;
	public static final byte PORTAL_PAGE_LOADING_START_RECORD = (byte)136;
	public static final byte PORTAL_PAGE_LOADING_END_RECORD = (byte)137;
	public static final byte PORTAL_ACTION_START_RECORD = (byte)138;
	public static final byte PORTAL_ACTION_END_RECORD = (byte)139;
	
	/**
	 * This single code, 146, sits between the portal flow pairs and the JDO pair at 147 and 148.
	 */
	public static final byte PORTAL_METHOD_CONSTANT_RECORD = (byte)146;
	
	public static final byte JDO_START = (byte)147;
	public static final byte JDO_END = (byte)148;
	
	// IIOP Flow
	public static final byte IIOP_CLIENT_START_RECORD = (byte)150;
	/**
	 * The IIOP pairs end at 153 (stored as -103), the highest event record code declared here; no
	 * constant has the value 149.
	 */
	public static final byte IIOP_CLIENT_END_RECORD = (byte)151;
	public static final byte IIOP_SERVER_START_RECORD = (byte)152;
	public static final byte IIOP_SERVER_END_RECORD = (byte)153;
	
	}
